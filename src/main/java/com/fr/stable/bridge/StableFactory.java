/*
 * A process-wide registry reached through static methods, all of which read and write one eagerly
 * created singleton. It keeps keyed single objects, replacement classes, keyed lists of objects,
 * XMLable prototypes, per-category script aggregates, and two resource containers for JavaScript
 * and style files. Class lookups return the class itself, a new no-argument instance, a
 * constructor-built instance or the result of a static getInstance. Each is given only when
 * StableUtils.classInstanceOf accepts the stored class against the requested type. Creating the
 * singleton also subscribes to plugin running changes, so matching plugins trigger a refresh of
 * the script or style container.
 */
package com.fr.stable.bridge;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.plugin.observer.PluginListenerPriority;
import com.fr.plugin.observer.PluginListenerRegistration;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.container.DefaultResourceContainer;
import com.fr.stable.bridge.container.ResourceContainer;
import com.fr.stable.bridge.container.ResourceRegister;
import com.fr.stable.bridge.container.ResourceType;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLable;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 这里用于完成一些在两边相同的地方的处理。 主要目的是给标准的桥提供一个支持的结构。
 *
 *
 */
public class StableFactory {
    /**
     * 单例。
     */
    private static StableFactory instance = new StableFactory();

    /**
     * Prototypes keyed by dotted names; createXmlObject hands out clones rather than these stored
     * instances.
     */
    private Map<String, XMLable> xmlMap;
    private ResourceContainer javaScriptFilesContainer;
    /**
     * Holds the first aggregate registered per category; later registrations for the same category
     * do not replace it.
     */
    private Map<String,Aggregate> javascriptFilesAggregate;
    private ResourceContainer styleFileContainer;
    private Map<String, Object> markedMap;
    private Map<String, Class<?>> markedClassMap;
    private Map<String, List<Object>> markedLinkedListMap;
    /**
     * Resolved lazily by getExtraClassManager and stays null until a reflective lookup succeeds.
     */
    private ExtraClassManagerProvider extraClassManagerProvider;

    /**
     * 获取实例。
     *
     * @return 实例。
     */
    public static StableFactory getInstance() {
        return instance;
    }

    /**
     * Every map is a ConcurrentHashMap, so passing a null key or value to the register methods
     * throws NullPointerException.
     */
    private StableFactory() {
        xmlMap = new ConcurrentHashMap<String, XMLable>();
        javaScriptFilesContainer = new DefaultResourceContainer(ResourceType.JavaScriptFile);
        javascriptFilesAggregate = new ConcurrentHashMap<String, Aggregate>();
        styleFileContainer = new DefaultResourceContainer(ResourceType.StyleTypeFile);
        markedMap = new ConcurrentHashMap<String, Object>();
        markedClassMap = new ConcurrentHashMap<String, Class<?>>();
        markedLinkedListMap = new ConcurrentHashMap<String, List<Object>>();
        extraClassManagerProvider = null;

        //监听插件刷新，刷新css和js资源
        listenPlugin();
    }

    /**
     * 监听插件刷新，刷新css和js资源
     */
    private void listenPlugin(){
        // Both subscriptions happen once, when the singleton is built during class initialization.
        listenCss();
        listenJS();
    }

    /**
     * 监听js：JavaScriptFileHandler、PlateProvider、IndependentChartProvider变化时刷新
     */
    private void listenJS(){
        PluginFilter filter = new PluginFilter() {
            @Override
            public boolean accept(PluginContext context) {
                // Accepts a plugin context containing any of these three extension names; the
                // listener then rebuilds the JavaScript container.
                return context.contain("JavaScriptFileHandler")
                        || context.contain("PlateProvider")
                        || context.contain("IndependentChartProvider");
            }
        };
        PluginEventListener listener = new PluginEventListener(PluginListenerPriority.StableFactory) {
            @Override
            public void on(PluginEvent event) {
                StableFactory.refreshJavaScriptFiles();
            }
        };

        // The listener fires on running-state changes of accepted plugins, so the cached script
        // lists follow plugins as they start or stop.
        PluginListenerRegistration.getInstance().listenRunningChanged(listener, filter);
    }

    /**
     * 监听css：CssFileHandler、PlateProvider变化时刷新
     */
    private void listenCss() {
        PluginFilter filter = new PluginFilter() {
            @Override
            public boolean accept(PluginContext context) {
                // PlateProvider appears in both filters, so a change to such a plugin refreshes
                // both the script and style containers.
                return context.contain("CssFileHandler")
                        || context.contain("PlateProvider");
            }
        };
        PluginEventListener listener = new PluginEventListener(PluginListenerPriority.StableFactory) {
            @Override
            public void on(PluginEvent event) {
                StableFactory.refreshTypeStyleFiles();
            }
        };

        PluginListenerRegistration.getInstance().listenRunningChanged(listener, filter);
    }

    /**
     * 注册带正常值的标记对象。不允许为空值。
     *
     * @param key   标记的关键字
     * @param value 标记的值
     */
    public static void registerMarkedObject(String key, Object value) {
        // A later call with the same key replaces the earlier value; a null value makes the
        // ConcurrentHashMap throw NullPointerException.
        instance.markedMap.put(key, value);
    }

    /**
     * 获得被标记类的标记值
     *
     * @param key   标记的关键字
     * @param clazz 标记值的类型
     * @return 标记值
     */
    public static <T> T getMarkedObject(String key, Class<? extends T> clazz) {
        return getMarkedObject(key, clazz, null);
    }

    /**
     * 获得被标记类的标记值
     *
     * @param key   标记的关键字
     * @param clazz 标记值的类型
     * @param defaultValue 未找到时的默认值
     * @return 标记值
     */
    public static <T> T getMarkedObject(String key, Class<? extends T> clazz, T defaultValue) {
        Object value = instance.markedMap.get(key);
        if (value == null) {
            return defaultValue;
        }
        // A missing key and a value of the wrong type both produce defaultValue, so the caller
        // cannot tell these cases apart.
        if (StableUtils.objectInstanceOf(value, clazz)) {
            return (T) value;
        } else {
            return defaultValue;
        }
    }

    /**
     * 对对象所属的类进行替换
     *
     * @param key    被替换的类标识的关键字
     * @param clazz 被替换类
     */
    public static void registerMarkedClass(String key, Class<?> clazz) {
        // Replaces any class previously registered under the key.
        instance.markedClassMap.put(key, clazz);
    }

    /**
     * 获取被替换过的类
     *
     * @param key    被替换的类标识的关键字
     * @param clazz 被替换类
     * @return 替换类
     */
    public static <T> Class<? extends T> getMarkedClass(String key, Class<T> clazz) {
        Class markedClass = instance.markedClassMap.get(key);
        if (markedClass == null) {
            return null;
        }
        // A stored class that fails the check against clazz yields null, the same as a missing
        // key.
        if (StableUtils.classInstanceOf(markedClass, clazz)) {
            return (Class<T>) markedClass;
        }
        return null;
    }

    /**
     * 获取被替换过的类， 返回根据反射构造出来的对象。
     *
     * @param key  被替换的类标识的关键字
     * @param clazz 被替换类
     * @return 替换类
     */
    public static <T> T getMarkedInstanceObjectFromClass(String key, Class<? extends T> clazz) {
        return getMarkedInstanceObjectFromClass(key, clazz, null);
    }

    /**
     * 获取被替换过的类， 返回根据反射构造出来的对象。
     *
     * @param key  被替换的类标识的关键字
     * @param clazz 被替换类
     * @param defaultValue 默认值
     * @return 替换类
     */
    public static <T> T getMarkedInstanceObjectFromClass(String key, Class<? extends T> clazz, T defaultValue) {
        Class<?> markedClass = instance.markedClassMap.get(key);
        if (markedClass == null) {
            return defaultValue;
        }
        if (StableUtils.classInstanceOf(markedClass, clazz)) {
            try {
                // newInstance needs an accessible no-argument constructor. Any reflective failure,
                // including an exception thrown by that constructor, falls back to defaultValue.
                return (T) markedClass.newInstance();
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * 获取被替换过的类， 返回根据定义的静态的getInstance来获取。
     *
     * @param key  被替换的类标识的关键字
     * @param clazz 被替换类
     * @return 替换类
     */
    public static <T> T getStaticMarkedInstanceObjectFromClass(String key, Class<? extends T> clazz) {
        Class<?> markedClass = instance.markedClassMap.get(key);
        if (markedClass == null) {
            return null;
        }
        if (StableUtils.classInstanceOf(markedClass, clazz)) {
            try {
                // getDeclaredMethod only finds a getInstance declared on the stored class itself,
                // not an inherited one. Because setAccessible is not called, a non-public one
                // fails on invoke and the method returns null.
                Method instanceM = markedClass.getDeclaredMethod("getInstance");
                // For a static method the receiver argument is ignored. A getInstance that is an
                // instance method fails here and the method yields null.
                return (T) instanceM.invoke(markedClass);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 获取被替换过的类， 返回根据反射构造出来的对象, 拉链传入的参数来反射
     *
     * @param key    被替换的类标识的关键字
     * @param params 参数列表
     * @param clazz 被替换类
     * @return 替换类
     */
    public static <T> T getMarkedInstanceObjectFromClass(String key, Object[] params, Class<? extends T> clazz) {
        // The empty type map means each parameter type comes from params[i].getClass(), so no
        // argument may be null.
        return getMarkedInstanceObjectFromClass(key, params, new ConcurrentHashMap<String, Class>(), clazz, null);
    }

    /**
     * 获取被替换过的类， 返回根据反射构造出来的对象, 拉链传入的参数来反射
     *
     * @param key    被替换的类标识的关键字
     * @param params 参数列表
     * @param varsMap 参数类信息列表(当对象为null时不好获取类型需要这个)
     * @param clazz 被替换类
     * @return 替换类
     */
    public static <T> T getMarkedInstanceObjectFromClass(String key, Object[] params, Map<String,Class> varsMap, Class<? extends T> clazz) {
        return getMarkedInstanceObjectFromClass(key, params, varsMap, clazz, null);
    }

    /**
     * 获取被替换过的类， 返回根据反射构造出来的对象, 拉链传入的参数来反射
     *
     * @param key    被替换的类标识的关键字
     * @param params 参数列表
     * @param varsMap 参数类信息列表(当对象为null时不好获取类型需要这个)
     * @param clazz 被替换类
     * @return 替换类
     */
    @Deprecated
    public static <T> T getMarkedInstanceObjectFromClass(String key, Object[] params, HashMap<String, Class> varsMap, Class<? extends T> clazz) {
        // This is the same lookup as the Map overload, with a null default.
        return getMarkedInstanceObjectFromClass(key, params, varsMap, clazz, null);
    }

    /**
     * 获取被替换过的类， 返回根据反射构造出来的对象, 拉链传入的参数来反射
     *
     * @param key    被替换的类标识的关键字
     * @param params 参数列表
     * @param varsMap 参数类信息列表(当对象为null时不好获取类型需要这个)
     * @param clazz 被替换类
     * @param defaultValue 默认值
     * @return 替换类
     */
    public static <T> T getMarkedInstanceObjectFromClass(String key, Object[] params,
                                                         Map<String,Class> varsMap, Class<? extends T> clazz, T defaultValue) {
        Class<?> markedClass = instance.markedClassMap.get(key);
        if (markedClass == null) {
            return defaultValue;
        }
        if (StableUtils.classInstanceOf(markedClass, clazz)) {
            try {
                // params must be non-null; a zero-length array selects the public no-argument
                // constructor.
                int lg = params.length;
                Class[] classes = new Class[lg];
                for (int i = 0; i < lg; i++) {
                    // varsMap is keyed by the parameter index as a string ("0", "1", …). An entry
                    // overrides the argument's runtime class and is the only way to pass a null
                    // argument.
                    Class targetClazz = varsMap.get(String.valueOf(i));
                    // Wrapper types, whether taken from the argument or from varsMap, become
                    // primitives. For example, an Integer argument resolves to int, so the
                    // constructor must declare an int parameter.
                    classes[i] = dealWithPrimitive(targetClazz == null ? params[i].getClass() : targetClazz);
                }

                // getConstructor needs an exact public match on the resolved types. A subclass
                // argument does not match a parameter declared as its supertype unless varsMap
                // names that supertype.
                Constructor<?> target = markedClass.getConstructor(classes);
                return (T) target.newInstance(params);

            } catch (Exception e) {
                // Unlike the other lookups, any failure here surfaces as a RuntimeException
                // carrying the key rather than as the default. Failures include no matching
                // constructor, a null argument without a type, or an exception from the
                // constructor.
                throw new RuntimeException("Class not found : " + key);
            }
        }

        return defaultValue;
    }

    /**
     * 取得 key 对应的所有被做了标识的对象的列表。
     *
     * @param clazz key 保存对象的类型。
     * @return key 对应的所有被做了标识的对象的集合。
     */
    public static <T> T[] getMarkedObjectsFromCollection(String key, Class<? extends T> clazz) {
        List<Object> list = instance.markedLinkedListMap.get(key);
        if (list == null) {
            // An unknown key yields an empty array of the requested component type, never null.
            return (T[]) Array.newInstance(clazz, 0);
        }
        // Array.newInstance builds a real array of clazz, so callers can use it as T[]. An element
        // that is not assignable to clazz raises ArrayStoreException.
        return list.toArray((T[]) Array.newInstance(clazz, list.size()));
    }

    /**
     * 将一个对象以 key 的方式做一个标识。同一个key可以标识多个对象。
     *
     * @param key key 保存对象的类型。
     */
    public static void registerMarkedObjectToCollection(String key, Object value) {
        List<Object> list = instance.markedLinkedListMap.get(key);
        if (list == null) {
            list = new LinkedList<Object>();
            instance.markedLinkedListMap.put(key, list);
        }
        // Values accumulate in insertion order and duplicates are kept; only
        // clearMarkedObjectCollection removes them.
        list.add(value);
    }

    /**
     * 清除以 key 标识的所有列表。
     *
     * @param key 对象标识键。
     */
    public static void clearMarkedObjectCollection(String key) {
        instance.markedLinkedListMap.remove(key);
    }

    /**
     * 将一个数组对象以 key 的方式做一个标识。同一个key可以标识多个对象。
     *
     * @param key      key 保存对象的类型。
     * @param valueArr value 需要标识的对象的列表。
     */
    public static void registerMarkedObjectToCollection(String key, Object[] valueArr) {
        List<Object> list = instance.markedLinkedListMap.get(key);
        if (list == null) {
            list = new LinkedList<Object>();
            instance.markedLinkedListMap.put(key, list);
        }
        // Elements are appended in array order, after any existing ones; a null array throws
        // NullPointerException.
        for (Object value : valueArr) {
            list.add(value);
        }
    }

    /**
     * key 和对应类名称这样法分的如: "report.chart.linechart"
     *
     * @param key   XMLable类的名字
     * @param xmlable 类
     */
    public static void registerXMLDescription(String key, XMLable xmlable) {
        // Stores the prototype only; callers receive clones of it through createXmlObject.
        instance.xmlMap.put(key, xmlable);
    }

    /**
     * 获取对应类名称实现了XMLable类的对应实现。
     *
     * @param key 取对应类名称如:"report.chart.linechart"
     * @return 实现了XMLable接口的实现类。
     */
    public static XMLable createXmlObject(String key) {
        XMLable xmlable = instance.xmlMap.get(key);
        if (xmlable != null) {
            try {
                // Returns whatever clone() yields on the prototype. A CloneNotSupportedException,
                // like an unknown key, gives null.
                return (XMLable) xmlable.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 获取Category下的JavaScript文件列表。
     *
     * @param cate 文件类目。
     * @return 文件列表
     */
    public static String[] getJavaScriptFiles(String cate) {
        // Returns the merged, de-duplicated paths for the category as currently cached by the
        // container.
        return instance.javaScriptFilesContainer.getResourceByCategory(cate);
    }

    /**
     * 注册javaScript及类别。
     *
     * @param key              key值。
     * @param resourceRegister JavaScript注册器。
     */
    public static void registerJavaScriptFiles(Object key, ResourceRegister resourceRegister) {
        instance.javaScriptFilesContainer.register(key, resourceRegister);
    }

    /**
     * 删除registers注册器。
     *
     * @param key key值。
     */
    public static void removeJavaScriptRegisters(Object key) {
        // Drops the registers under key from future refreshes. Paths already merged stay visible
        // until refreshJavaScriptFiles runs.
        instance.javaScriptFilesContainer.removeRegisters(key);
    }

    /**
     * 刷新JavaScript文件的缓存。
     */
    public static void refreshJavaScriptFiles() {
        instance.javaScriptFilesContainer.refresh();
    }

    /**
     * 刷新css缓存。
     */
    public static void refreshTypeStyleFiles() {
        instance.styleFileContainer.refresh();
    }

    /**
     * 获取静态资源的聚合对象。
     *
     * @param cate 静态资源类型。
     * @return 聚合资源。
     */
    public static Aggregate getJavaScriptAggregate(String cate) {
        // Null when nothing was registered for cate.
        return instance.javascriptFilesAggregate.get(cate);
    }

    public static void registerJavaScriptFiles(String cate, String[] filenames, Transmitter context) {
        Aggregate aggregate = instance.javascriptFilesAggregate.get(cate);
        // Only the first registration for a category takes effect; later calls with other
        // filenames or context leave the stored Aggregate unchanged.
        if (aggregate == null) {
            aggregate = new Aggregate(filenames, context);
            instance.javascriptFilesAggregate.put(cate, aggregate);
        }
    }

    /**
     * 根据类别获取styleFile
     *
     * @param key 类别
     * @return styleFile路径
     */
    public static String[] getStyleFiles(String key) {
        return instance.styleFileContainer.getResourceByCategory(key);
    }


    /**
     * 注册styleFile到容器中
     *
     * @param key              key
     * @param resourceRegister 样式注册器
     */
    public static void registerStyleFiles(Object key, ResourceRegister resourceRegister) {
        instance.styleFileContainer.register(key, resourceRegister);
    }

    /**
     * 删除注册器
     *
     * @param key key
     */
    public static void removeStyleFilesRegisters(Object key) {
        // As with scripts, a removal shows in getStyleFiles only after refreshTypeStyleFiles
        // rebuilds the cache.
        instance.styleFileContainer.removeRegisters(key);
    }



    /**
     * 获得注册对象
     *
     * @param key      关键字
     * @return 注册对象
     */
    public static Class getRegisteredClass(String key) {
        return getMarkedClass(key, Object.class);
    }

    /**
     * 处理基本类型：包装类返回对应的基本类型，其余原样返回。
     *
     * @param clazz 参数类型
     */
    private static Class<?> dealWithPrimitive(Class<?> clazz) {
        try {
            // Wrapper classes expose a public static TYPE field holding their primitive class; for
            // example, Integer.TYPE is int.class, so Integer becomes int. Other classes lack that
            // field, so getField throws and the class is returned unchanged. A null class stays
            // null.
            return clazz == null ? null : (Class<?>) clazz.getField("TYPE").get(null);
        } catch (Exception e) {
            return clazz;
        }
    }

    /**
     * 获取额外的插件类管理
     * @return ExtraClassManagerProvider
     * */
    public static ExtraClassManagerProvider getExtraClassManager() {
        // This is the fast path once a provider is resolved. Until then, each call takes the class
        // lock and retries the reflective load.
        if (instance.extraClassManagerProvider != null) {
            return instance.extraClassManagerProvider;
        }

        synchronized (StableFactory.class) {
            try {
                // The class is loaded by name, so no compile-time reference to it exists here. Any
                // failure is swallowed and leaves the field null.
                Class<?> clazz = Class.forName("com.fr.plugin.ExtraClassManager");
                Method method = clazz.getMethod("getInstance");
                instance.extraClassManagerProvider = (ExtraClassManagerProvider) method.invoke(clazz);
            } catch (Exception ignore) {}
            return instance.extraClassManagerProvider;
        }
    }
}
