/*
 * Serves as the formula engine's function namespace. getVariable maps a fixed set of keywords to
 * values and otherwise looks the name up in the thread-saved variables, then in the saved session
 * namespace. getMethod turns a function name into a new Function instance: it resolves the name to
 * a class through FunctionConfig and plugin definitions, caches the class under the upper-case
 * name, and applies script restrictions when the calculator asks for them. One lazily created
 * instance is shared, and its class cache is cleared when a plugin that contributes function
 * definitions stops.
 */
package com.fr.base;

import com.fr.file.FunctionConfig;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.injectable.SpecialLevel;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.plugin.observer.PluginEventType;
import com.fr.regist.FRCoreContext;
import com.fr.regist.LicenseItem;
import com.fr.script.Calculator;
import com.fr.security.WebSecurityConfig;
import com.fr.security.function.RestrictScript;
import com.fr.security.function.RestrictScriptKey;
import com.fr.stable.InterpreterError;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.FunctionDefContainer;
import com.fr.stable.fun.FunctionDefendProvider;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.script.NameSpace;
import com.fr.state.SateVariableManager;
import com.fr.workspace.WorkContext;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 默认的名字空间。
 */
public final class DefaultNameSpace extends AbstractNameSpace {

    /**
     * Cache from upper-case function name to the loaded class, shared by every caller of the
     * single instance. ConcurrentHashMap rejects null values, which is why only classes that were
     * found are put.
     */
    private Map<String,Class> initedFunctionClasses = new ConcurrentHashMap<>();

    static {
        // The listener is registered when this class initializes. It touches Holder.INSTANCE only
        // when an event fires, which may create the instance at that point.
        GeneralContext.listenPlugin(PluginEventType.AfterStop, new PluginEventListener() {
            @Override
            public void on(PluginEvent event) {
                if (Holder.INSTANCE.initedFunctionClasses != null) {
                    Holder.INSTANCE.initedFunctionClasses.clear();
                }
            }
        }, new PluginFilter() {
            @Override
            public boolean accept(PluginContext context) {
                // Only stops of plugins that register FunctionDef or FunctionDefineProvider
                // extensions pass this filter, so cached resolutions are dropped and redone on the
                // next getMethod call.
                return context.contain(PluginModule.ExtraCore, SpecialLevel.FunctionDef.getTagName()) ||
                        context.contain(PluginModule.ExtraCore, SpecialLevel.FunctionDefineProvider.getTagName());
            }
        });
    }

    public static NameSpace getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 不提供给外界默认的构造函数
     */
    private DefaultNameSpace() {

    }

    /**
     * 取得变量。
     *
     * @param variableName 变量名
     * @param cal 计算器, 脚本计算的时候一些与环境相关的变量需要通过它访问
     * @return 变量的值
     */
    @Override
    public Object getVariable(Object variableName, CalculatorProvider cal) {
        // Keywords match case-insensitively, so "TRUE" and "True" both give Boolean.TRUE. Names
        // that are not Strings skip every check and go straight to the thread lookup.
        if (variableName instanceof String) {
            String temp = (String) variableName;
            if (temp.equalsIgnoreCase("null")) {
                return Primitive.NULL;
            }
            if (temp.equalsIgnoreCase("nofilter")) {
                return Primitive.NOFILTER;
            }
            if (temp.equalsIgnoreCase("true")) {
                return Boolean.TRUE;
            }
            if (temp.equalsIgnoreCase("false")) {
                return Boolean.FALSE;
            }
            if ("FR_HOME".equalsIgnoreCase(temp)) {
                return StableUtils.getInstallHome();
            }
            if ("ENV_HOME".equalsIgnoreCase(temp)) {
                return WorkContext.getCurrent().getPath();
            }
            if ("lic_PROJECTNAME".equalsIgnoreCase(temp)) {
                return FRCoreContext.getLicenseItem(LicenseItem.ProjectName);
            }
            if ("fineServletURL".equalsIgnoreCase(temp)) {
                return SateVariableManager.get("fineServletURL");
            }
            if ("fineContextPath".equalsIgnoreCase(temp)) {
                return SateVariableManager.get("fineContextPath");
            }
        }
        // chart插件的cell和widget,以及form部分的binding.变量等存储于当前线程下的map内
        return resolveFromThreadContext(variableName, cal);
    }

    /**
     * 先从当前线程保存的变量中查找，找不到再从会话名字空间中查找
     *
     * @param variableName 变量名，可带$前缀
     * @param cal 计算器
     * @return 变量的值，找不到时为null
     */
    private Object resolveFromThreadContext(Object variableName, CalculatorProvider cal) {

        Object result = null;

        if (variableName instanceof String) {

            String name = variableName.toString();
            // One leading '$' is removed, so "$a" is looked up as "a"; non-String names are used
            // unchanged.
            if (name.startsWith("$")) {
                variableName = name.substring(1);
            }
        }

        Map map = Calculator.getSavedVariables();

        if (null != map) {
            result = map.get(variableName);
        }

        // The session namespace is consulted only when the thread-saved map is absent or has no
        // non-null value for the name. The result is null if neither source has it.
        if (result == null) {
            NameSpace nameSpace = Calculator.getSavedSessionNameSpace();

            if (null != nameSpace) {
                result = nameSpace.getVariable(variableName, cal);
            }
        }

        return result;
    }

    /**
     * 取得名称为uniformAlgorithmName的函数。
     *
     * @param uniformAlgorithmName 函数名
     * @return 返回函数
     */
    @Override
    public Function getMethod(Object uniformAlgorithmName,CalculatorProvider cal) {
        if (!(uniformAlgorithmName instanceof String)) {
            // A null or non-String name fails with InterpreterError, naming the value and, when it
            // is not null, its class.
            throw new InterpreterError(InterProviderFactory.getProvider().getLocText("Fine-Engine_Function_Name_Should_Not_Be")
                    + uniformAlgorithmName
                    + ((uniformAlgorithmName != null) ?
                        " " + uniformAlgorithmName.getClass() : ""));

        }
        // Upper-casing makes cache keys case-insensitive: "sum" and "Sum" share the entry for
        // "SUM".
        String upperUniformAlgorithmName = ((String)uniformAlgorithmName).toUpperCase();
        Class clazz = initedFunctionClasses.get(upperUniformAlgorithmName);
        if (clazz == null) {
            String className = getClassName(upperUniformAlgorithmName);

            try {
                clazz = GeneralUtils.classForName(className);
            } catch (ClassNotFoundException e) {
                // A resolved class that cannot be loaded falls back to the built-in name, e.g.
                // "com.fr.function.SUM". If that also fails, clazz stays null and getMethod
                // returns null.
                if (!ComparatorUtils.equals(className, "com.fr.function." + upperUniformAlgorithmName)) {
                    try {
                        clazz = GeneralUtils.classForName("com.fr.function." + upperUniformAlgorithmName);
                    } catch (ClassNotFoundException ignore) {
                        // ignore
                    }
                }
            }
            if (clazz != null) {
                initedFunctionClasses.put(upperUniformAlgorithmName, clazz);
            }
        }

        if (clazz == null) {
            return null;
        }

        // 在开启了直接访问远程设计的安全限制下，需要对函数进行检查，确保不会出现执行了危险函数的情况
        Boolean restrict = (Boolean) cal.getAttribute(RestrictScriptKey.KEY);
        // These checks run on every call, whether the class was cached or not, and only when the
        // calculator's RestrictScriptKey.KEY attribute is TRUE; a null attribute means no
        // restriction.
        if (restrict != null && restrict) {
            if (WebSecurityConfig.getInstance().isRemoteEvaluateLimitEnabled() && clazz.isAnnotationPresent(RestrictScript.class)) {
                throw new FormulaForbiddenException(upperUniformAlgorithmName);
            }

            ExtraClassManagerProvider manager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
            if (manager != null) {
                // The first FunctionDefendProvider that matches supplies the returned function
                // instead of a new instance of clazz, and later providers are not asked.
                for (FunctionDefendProvider provider : manager.<FunctionDefendProvider>getArray("FunctionDefendProvider")) {
                    if (provider.match(cal, clazz)) {
                        return provider.replacer(cal, clazz);
                    }
                }
            }

        }

        Object function = null;

        try{
            // Each call builds a new instance through the no-argument constructor. A failure is
            // logged and yields null rather than an exception.
            function = clazz.newInstance();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
         }

        return (Function)function;
    }


    /**
     * Resolves the class name in three passes, and a later match overwrites an earlier one:
     * FunctionConfig entries, then plugin FunctionDefs, then plugin FunctionGroup containers. A
     * plugin group entry therefore wins over a configured one.
     */
    private String getClassName(String upperUniformAlgorithmName) {
        FunctionConfig conf = FunctionConfig.getInstance();
        String className = null;
        // There is no break here, so the last matching configured definition wins.
        for (int i = 0, count = conf.getFunctionDefCount(); i < count; i++) {
            FunctionDef def = conf.getFunctionDef(i);
            if (def.getName().equalsIgnoreCase(upperUniformAlgorithmName)) {
                className = def.getClassName();
            }
        }
        ExtraClassManagerProvider manager = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        if (manager != null) {
            for (FunctionDef def : manager.getFunctionDef()) {
                if (def.getName().equalsIgnoreCase(upperUniformAlgorithmName)) {
                    className = def.getClassName();
                }
            }

            Set array = manager.getArray("FunctionGroup");
            if (!array.isEmpty()) {
                Iterator iterator = array.iterator();
                while (iterator.hasNext()) {
                    for (FunctionDef def : ((FunctionDefContainer) (Mutable) iterator.next()).getFunctionDefs()) {
                        if (def.getName().equalsIgnoreCase(upperUniformAlgorithmName)) {
                            className = def.getClassName();
                            // This break leaves only the current container. Later containers are
                            // still scanned, and a later match replaces this one.
                            break;
                        }
                    }
                }
            }
        }
        // With no match anywhere, the built-in package is assumed: "SUM" becomes
        // "com.fr.function.SUM".
        return className == null ? "com.fr.function." + upperUniformAlgorithmName : className;
    }

    /**
     * 函数名字空间的名称。
     */
    @Override
    public String toString() {
        return "FUNCTION_NAMESPACE";
    }

    /**
     * 延迟到首次访问时才创建NameSpace对象
     */
    private static class Holder {
        /**
         * Created when Holder is first touched, either by getInstance or by the plugin-stop
         * listener.
         */
        private static final DefaultNameSpace INSTANCE = new DefaultNameSpace();
    }

}
