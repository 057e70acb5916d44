/*
 * Keeps the plugin-contributed extras that the core uses outside the generic injection path: web
 * services, XML file managers, request interceptors, function definitions, locale resources and
 * object-table mappers. mountSpecific and demountSpecific classify each PluginSingleInjection
 * through SpecificType.determineType. They then add it to or remove it from the matching
 * collection, returning false for anything they do not handle. Readers such as getServices,
 * getFunctionDef and getActionCMD query those collections. The single instance is created and
 * registered with PluginModule under ExtraCore when the class loads, and the function processor is
 * one static value shared by every caller.
 */
package com.fr.plugin;

import com.fr.common.annotations.Open;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.locale.InterProviderFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.injectable.PluginSingleInjection;
import com.fr.plugin.injectable.SpecialLevel;
import com.fr.plugin.solution.closeable.CloseableContainedMap;
import com.fr.plugin.solution.closeable.CloseableContainedSet;
import com.fr.plugin.solution.closeable.CompatibleInjectionContainer;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.fun.FunctionDefineProvider;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.LocaleFinder;
import com.fr.stable.fun.RequestInterceptor;
import com.fr.stable.fun.Service;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.cache.ResourceModify;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Open
public class ExtraClassManager extends AbstractExtraClassManager implements ExtraClassManagerProvider {
    /**
     * Created eagerly so the static block below can register it; getInstance always returns this
     * object.
     */
    private static ExtraClassManager classManager = new ExtraClassManager();
    /**
     * Static, so every caller shares it whatever the instance; it starts as
     * FunctionProcessor.DEFAULT and changes only through setFunctionProcessor.
     */
    private static FunctionProcessor functionProcessor = FunctionProcessor.DEFAULT;

    private Set<Service> services = new CloseableContainedSet<>(HashSet.class);
    private Set<XMLFileManagerProvider> xmlFileManagers = new CloseableContainedSet<>(HashSet.class);

    /**
     * Interceptors are indexed first by the op/cmd/pid key and then by each interceptor's
     * layerIndex. Two interceptors on the same key and layer cannot coexist: the later put
     * replaces the earlier one.
     */
    private Map<RequestInterceptor.ActionKey, Map<Integer, RequestInterceptor>> hackActionMap = new HashMap();
    /**
     * Function definitions are keyed by the injected object, which lets removeFunctionDef drop a
     * definition using the same object it was mounted with.
     */
    private CompatibleInjectionContainer<FunctionDef> functions = new CompatibleInjectionContainer<>();


    private Set<ObjectTableMapper> tableMappers=new CloseableContainedSet<>(HashSet.class);


    static {
        PluginModule.registerAgent(PluginModule.ExtraCore, classManager);
    }

    public static ExtraClassManager getInstance() {
        return classManager;
    }

    @Override
    public Service[] getServices() {
        return services.toArray(new Service[services.size()]);
    }

    public XMLFileManagerProvider[] getXmlFileManagers() {
        // An empty set yields a new zero-length array.
        if (xmlFileManagers.isEmpty()) {
            return new XMLFileManagerProvider[0];
        }
        return xmlFileManagers.toArray(new XMLFileManagerProvider[xmlFileManagers.size()]);
    }

    @Override
    public FunctionProcessor getFunctionProcessor() {
        return functionProcessor;
    }

    @Override
    public void setFunctionProcessor(FunctionProcessor functionProcessor) {
        if (functionProcessor != null) {
            //忽略null
            ExtraClassManager.functionProcessor = functionProcessor;
        }
    }

    //获取RequestInterceptor
    @Override
    public RequestCMDReceiver getActionCMD(String op, String cmd) {
        // The two- and three-argument overloads fill in an empty pid and/or the base
        // RequestCMDReceiver type, so every lookup ends in the private four-argument method.
        return getActionCMD(op, cmd, StringUtils.EMPTY);
    }

    @Override
    public RequestCMDReceiver getActionCMD(String op, String cmd, String pid) {
        return getActionCMD(op, cmd, pid, RequestCMDReceiver.class);
    }

    @Override
    public <T extends RequestCMDReceiver> T getActionCMD(String op, String cmd, Class<T> requiredType) {
        return getActionCMD(op, cmd, StringUtils.EMPTY, requiredType);
    }

    /**
     * Picks the interceptor registered for op, cmd and pid with the highest layerIndex and returns
     * it only if it is an instance of requiredType. Example: with layers 1 and 3 registered, layer
     * 3 wins; if layer 3 is not a requiredType, the result is null even when layer 1 would match.
     * A blank op or cmd, or no registrations, gives null.
     */
    private <T extends RequestCMDReceiver> T getActionCMD(String op, String cmd, String pid, Class<T> requiredType) {
        if (StringUtils.isBlank(op) || StringUtils.isBlank(cmd)) {
            return null;
        }
        RequestInterceptor.ActionKey key = RequestInterceptor.ActionKey.create(op, cmd, pid);
        Map<Integer, RequestInterceptor> keyMap = hackActionMap.get(key);
        if (keyMap == null || keyMap.isEmpty()) {
            return null;
        }
        RequestInterceptor findInterceptor = null;
        // Linear scan for the largest layerIndex; the HashMap's iteration order does not change
        // which one is kept.
        for (Map.Entry<Integer, RequestInterceptor> entry : keyMap.entrySet()) {
            if (findInterceptor == null) {
                findInterceptor = entry.getValue();
            } else {
                if (findInterceptor.layerIndex() < entry.getValue().layerIndex()) {
                    findInterceptor = entry.getValue();
                }
            }
        }
        if (findInterceptor == null) {
            return null;
        }
        return StableUtils.objectInstanceOf(findInterceptor, requiredType) ? (T) findInterceptor : null;
    }

    // 增加Hack的Action
    private void addHackActionCMD(String op, String cmd, String pid, RequestInterceptor interceptor) {
        if (StringUtils.isBlank(op) || StringUtils.isBlank(cmd)) {
            return;
        }
        RequestInterceptor.ActionKey key = RequestInterceptor.ActionKey.create(op, cmd, pid);
        Map<Integer, RequestInterceptor> keyMap = hackActionMap.get(key);
        if (keyMap == null || keyMap.isEmpty()) {
            keyMap = new CloseableContainedMap<>(HashMap.class);
            hackActionMap.put(key, keyMap);
        }
        keyMap.put(interceptor.layerIndex(), interceptor);
    }

    @Override
    public FunctionDef[] getFunctionDef() {
        Set<FunctionDef> fs = functions.getSet();
        return fs.toArray(new FunctionDef[fs.size()]);
    }

    /**
     * Adds the finder's resource to the general, designer and client locale providers, calling
     * find() once for each provider.
     */
    private void addLocaleFinder(PluginSingleInjection injection) {
        LocaleFinder localFinder = (LocaleFinder) injection.getObject();
        InterProviderFactory.getProvider().addResource(localFinder.find());
        InterProviderFactory.getDesignI18nProvider().addResource(localFinder.find());
        InterProviderFactory.getClientProvider().addResource(localFinder.find());
        //强制更新缓存
        ResourceModify.getInstance().update();
    }

    /**
     * Mirror of addLocaleFinder: it removes from all three providers whatever find() now returns,
     * so it relies on find() giving back the resource that was added.
     */
    private void removeLocal(PluginSingleInjection injection) {
        LocaleFinder localFinder = (LocaleFinder) injection.getObject();
        InterProviderFactory.getProvider().removeResource(localFinder.find());
        InterProviderFactory.getDesignI18nProvider().removeResource(localFinder.find());
        InterProviderFactory.getClientProvider().removeResource(localFinder.find());
        //强制更新缓存
        ResourceModify.getInstance().update();
    }

    /**
     * Builds a FunctionDef from the injection's name, description and class attributes. An
     * injection with a blank name is skipped and registers nothing.
     */
    private void addFunctionDef(PluginSingleInjection injection) {
        String name = injection.getAttribute("name");
        String description = injection.getAttribute("description");
        String className = injection.getAttribute("class");
        if (StringUtils.isBlank(name)) {
            return;
        }
        FunctionDef fd = new FunctionDef();
        fd.setName(name);
        fd.setDescription(description);
        fd.setClassName(className);
        functions.put(injection.getObject(), fd);
    }

    private void removeFunctionDef(PluginSingleInjection injection) {
        Object identity = injection.getObject();
        functions.remove(identity);
    }

    /**
     * Removes only the entry for this interceptor's layerIndex. The possibly empty layer map stays
     * in hackActionMap, and getActionCMD and addHackActionCMD treat an empty map the same as a
     * missing one.
     */
    private void removeHackActionCMD(String op, String cmd, String pid, RequestInterceptor interceptor) {
        if (StringUtils.isBlank(op) || StringUtils.isBlank(cmd)) {
            return;
        }
        RequestInterceptor.ActionKey key = RequestInterceptor.ActionKey.create(op, cmd, pid);
        Map<Integer, RequestInterceptor> keyMap = hackActionMap.get(key);
        if (keyMap == null) {
            return;
        }
        keyMap.remove(interceptor.layerIndex());
    }

    /**
     * Category of an injection; it decides which collection mountSpecific and demountSpecific
     * touch.
     */
    private enum SpecificType {
        //provider
        XML_FILE_PROVIDER,

        //service
        SERVICE,

        //cmd拦截器
        ACTION,

        //函数
        FUNCTION_DEF,

        //本地化
        LOCALE_FINDER,

        //标准范式
        STANDARD,

        //ObjectTableMapper
        OBJECT_TABLE_MAPPER;

        /**
         * The checks run in order and the first match wins. Most need both the expected injection
         * name and an object of the matching type, while FUNCTION_DEF matches on the name alone.
         * Example: name "WebService" with an object that is not a Service falls through to
         * STANDARD.
         */
        public static SpecificType determineType(PluginSingleInjection injection) {
            String name = injection.getName();
            Object obj = injection.getObject();
            if ("XMLFileManagerProvider".equals(name) && obj instanceof XMLFileManagerProvider) {
                return XML_FILE_PROVIDER;
            }
            if ("WebService".equals(name) && obj instanceof Service) {
                return SERVICE;
            }
            if (isAction(name, obj)) {
                return ACTION;
            }
            if (FunctionDefineProvider.MARK_STRING.equals(name)) {
                return FUNCTION_DEF;
            }
            if ("LocaleFinder".equals(name) && obj instanceof LocaleFinder) {
                return LOCALE_FINDER;
            }
            if ("ObjectTableMapper".equals(name)&&injection.getObject() instanceof ObjectTableMapper) {
                return OBJECT_TABLE_MAPPER;
            }
            return STANDARD;
        }

        /**
         * True for a RequestInterceptor injected under either RequestInterceptor.MARK_STRING or
         * the ActionCMD tag name.
         */
        private static boolean isAction(String name, Object obj) {
            return obj instanceof RequestInterceptor &&
                    (RequestInterceptor.MARK_STRING.equals(name) || SpecialLevel.ActionCMD.getTagName().equals(name));
        }
    }

    /**
     * Undoes mountSpecific for the same injection. The type is recomputed here, so the injection
     * needs the same name, attributes and object it had when mounted. Returns true when handled
     * and false for STANDARD.
     */
    @Override
    protected boolean demountSpecific(PluginSingleInjection injection) {
        SpecificType specificType = SpecificType.determineType(injection);
        switch (specificType) {
            case XML_FILE_PROVIDER:
                xmlFileManagers.remove((XMLFileManagerProvider) injection.getObject());
                break;
            case ACTION:
                // The op, cmd and pid attributes rebuild the same key that was used when mounting.
                removeHackActionCMD(injection.getAttribute("op"), injection.getAttribute("cmd"),
                        injection.getAttribute("pid"), (RequestInterceptor) injection.getObject());
                break;
            case SERVICE:
                services.remove((Service) injection.getObject());
                break;
            case FUNCTION_DEF:
                removeFunctionDef(injection);
                break;
            case LOCALE_FINDER:
                removeLocal(injection);
                break;
            case OBJECT_TABLE_MAPPER:
                removeObjectTableMapper(injection);
                break;
            case STANDARD:
                return false;
            default:
                return false;
        }
        return true;
    }

    private void removeObjectTableMapper(PluginSingleInjection injection) {
        tableMappers.remove((ObjectTableMapper)injection.getObject());
    }

    /**
     * Adds the injection to the collection chosen by determineType and returns true; STANDARD
     * injections are left untouched and false is returned.
     */
    @Override
    protected boolean mountSpecific(PluginSingleInjection injection) {
        SpecificType specificType = SpecificType.determineType(injection);
        switch (specificType) {
            case XML_FILE_PROVIDER:
                xmlFileManagers.add((XMLFileManagerProvider) injection.getObject());
                break;
            case ACTION:
                // ACTION injections take op, cmd and pid from the injection's attributes; a blank
                // op or cmd means nothing is registered.
                addHackActionCMD(injection.getAttribute("op"), injection.getAttribute("cmd"),
                        injection.getAttribute("pid"), (RequestInterceptor) injection.getObject());
                break;
            case SERVICE:
                services.add((Service) injection.getObject());
                break;
            case FUNCTION_DEF:
                addFunctionDef(injection);
                break;
            case LOCALE_FINDER:
                addLocaleFinder(injection);
                break;
            case OBJECT_TABLE_MAPPER:
                addObjectTableMapper(injection);
                break;
            case STANDARD:
                return false;
            default:
                return false;
        }
        return true;
    }

    private void addObjectTableMapper(PluginSingleInjection injection) {
        tableMappers.add((ObjectTableMapper)injection.getObject());
    }


    /**
     * Read-only view over the live mapper set, so later mounts and demounts show through to
     * callers that hold it.
     */
    public Set<ObjectTableMapper> getExtraObjectTableMappers() {
        return Collections.unmodifiableSet(tableMappers);
    }
}
