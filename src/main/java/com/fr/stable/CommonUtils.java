/*
 * Collects static helpers: text-only path joining and normalising, string joining, file and
 * directory creation, type checks that also match by class name, Java version and debug flags,
 * reflection calls, interface proxies and request marks. The array join overloads funnel into the
 * Collection version, and getCanonicalPath reuses it to rebuild paths. Both invokeMethod variants
 * share findMethod, which searches declared methods up the superclass chain, and invoke, which
 * unwraps exceptions thrown by the called method.
 */
package com.fr.stable;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 最底层的通用工具: 路径, 文件, 反射, 字符串拼接等. 不依赖其它业务类
 */
public class CommonUtils {

    private static final String PATH_SEPARATOR = "/";
    private static final String DEBUG_PROPERTY = "debug";
    private static final int DEFAULT_JAVA_VERSION = 8;
    private static final String LAMBDA_MARK = "$$Lambda";

    private CommonUtils() {
    }

    /**
     * 用"/"连接路径, 各段之间只留一个"/", "\"统一换成"/"; null和空的段忽略.
     * 例如 pathJoin("/opt/app/", "/webroot", "a.txt") 得 "/opt/app/webroot/a.txt"
     *
     * @param paths 路径的各段
     * @return 连接后的路径, 没有有效的段时为空字符串
     */
    public static String pathJoin(String... paths) {
        // No segments gives an empty string rather than null.
        if (paths == null || paths.length == 0) {
            return StringUtils.EMPTY;
        }
        StringBuilder sb = new StringBuilder();
        for (String path : paths) {
            if (path == null || path.length() == 0) {
                continue;
            }
            path = path.replace('\\', '/');
            // The first non-empty segment is taken as is, so its leading "/" survives.
            if (sb.length() == 0) {
                sb.append(path);
                continue;
            }
            boolean endWithSeparator = sb.charAt(sb.length() - 1) == '/';
            boolean startWithSeparator = path.startsWith(PATH_SEPARATOR);
            // Separator on both sides drops one leading "/" of the segment, separator on neither
            // side adds one, and exactly one side appends as is; in the doc example "/opt/app/"
            // plus "/webroot" loses a slash and "a.txt" gains one.
            if (endWithSeparator && startWithSeparator) {
                sb.append(path, 1, path.length());
            } else if (!endWithSeparator && !startWithSeparator) {
                sb.append('/').append(path);
            } else {
                sb.append(path);
            }
        }
        return sb.toString();
    }

    /**
     * 直接连接数组的各个元素, null元素忽略. 例如 join(["a", " ", "b"]) 得 "a b"
     *
     * @param array 数组
     * @return 连接后的字符串
     */
    public static String join(Object[] array) {
        return join(array, StringUtils.EMPTY);
    }

    /**
     * 用分隔符连接数组的各个元素, null元素按空字符串处理. 例如 join(["10", "0"], ".") 得 "10.0"
     *
     * @param array     数组
     * @param separator 分隔符
     * @return 连接后的字符串, 数组为null时为空字符串
     */
    public static String join(Object[] array, String separator) {
        if (array == null) {
            return StringUtils.EMPTY;
        }
        // The array is copied into a list so that the Collection overload does all the joining.
        List<Object> list = new ArrayList<Object>(array.length);
        for (Object o : array) {
            list.add(o);
        }
        return join(list, separator);
    }

    /**
     * 用分隔符连接集合的各个元素, null元素按空字符串处理
     *
     * @param collection 集合
     * @param separator  分隔符
     * @return 连接后的字符串, 集合为null时为空字符串
     */
    public static String join(Collection<?> collection, String separator) {
        if (collection == null) {
            return StringUtils.EMPTY;
        }
        if (separator == null) {
            separator = StringUtils.EMPTY;
        }
        StringBuilder sb = new StringBuilder();
        for (Iterator<?> it = collection.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o != null) {
                sb.append(o);
            }
            // The separator goes between every pair, null elements included, so ["a", null, "b"]
            // with "," gives "a,,b".
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * 创建目录(含上级目录)
     *
     * @param dir 目录
     * @return 目录已存在或创建成功返回true
     */
    public static boolean mkdirs(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.isDirectory()) {
            return true;
        }
        // mkdirs returns false when the directory appeared meanwhile, for instance created by
        // another thread, so the result is rechecked; a plain file at this path still gives false.
        return dir.mkdirs() || dir.isDirectory();
    }

    /**
     * 保证文件存在: 不存在时创建上级目录和空文件
     *
     * @param file 文件
     * @return 文件存在(或已创建)返回true
     */
    public static boolean makeSureFileExist(File file) throws IOException {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        // A bare file name has no parent, so no directory is created for it.
        if (parent != null && !mkdirs(parent)) {
            return false;
        }
        // createNewFile returns false if the file appeared between the check and the call, so
        // existence is rechecked.
        return file.createNewFile() || file.exists();
    }

    /**
     * 规范化路径: 去掉"."段, 按".."回退, 多个"/"合为一个, "\"换成"/".
     * 例如 "/a/b/../x.xml" 得 "/a/x.xml". 只计算文本, 不访问文件系统
     *
     * @param path 路径
     * @return 规范化后的路径
     * @throws IOException ".."超出了根目录
     */
    public static String getCanonicalPath(String path) throws IOException {
        if (path == null) {
            return null;
        }
        String normal = path.replace('\\', '/');
        boolean absolute = normal.startsWith(PATH_SEPARATOR);
        List<String> parts = new ArrayList<String>();
        // Leading, trailing and doubled slashes produce empty pieces, which are skipped like ".".
        for (String part : normal.split(PATH_SEPARATOR)) {
            if (part.length() == 0 || ".".equals(part)) {
                continue;
            }
            if ("..".equals(part)) {
                // A ".." with nothing to pop is kept in a relative path, so "../a/../../b" gives
                // "../../b", but an absolute path such as "/.." throws.
                if (parts.isEmpty() || "..".equals(parts.get(parts.size() - 1))) {
                    if (absolute) {
                        throw new IOException("Invalid path: " + path);
                    }
                    parts.add(part);
                } else {
                    parts.remove(parts.size() - 1);
                }
            } else {
                parts.add(part);
            }
        }
        String joined = join(parts, PATH_SEPARATOR);
        // An absolute path that collapses to nothing comes back as "/".
        return absolute ? PATH_SEPARATOR + joined : joined;
    }

    /**
     * 对象是否是某个类(或接口)的实例. 除了按类型判断外, 还按类名判断, 以便识别由不同类加载器(如插件)加载的同名类
     *
     * @param obj   对象
     * @param clazz 类
     * @return 是实例返回true, 任一为null时返回false
     */
    public static boolean objectInstanceOf(Object obj, Class clazz) {
        if (obj == null || clazz == null) {
            return false;
        }
        return classInstanceOf(obj.getClass(), clazz);
    }

    /**
     * 类是否是另一个类的子类(或实现了接口), 同一个类也算. 同时按类名判断
     *
     * @param clazz       类
     * @param parentClass 父类或接口
     * @return 是返回true, 任一为null时返回false
     */
    static boolean classInstanceOf(Class clazz, Class parentClass) {
        if (clazz == null || parentClass == null) {
            return false;
        }
        // The normal type check runs first; the name search runs only when it fails, which covers
        // same-named classes from other class loaders.
        if (parentClass.isAssignableFrom(clazz)) {
            return true;
        }
        return hasTypeNamed(clazz, parentClass.getName());
    }

    /**
     * Depth first over the class itself, its interfaces with their superinterfaces, then the
     * superclass chain, returning on the first exact name match.
     */
    private static boolean hasTypeNamed(Class clazz, String name) {
        if (clazz == null) {
            return false;
        }
        if (clazz.getName().equals(name)) {
            return true;
        }
        for (Class i : clazz.getInterfaces()) {
            if (hasTypeNamed(i, name)) {
                return true;
            }
        }
        return hasTypeNamed(clazz.getSuperclass(), name);
    }

    /**
     * 字符是否是数字 '0' 到 '9'
     *
     * @param c 字符
     * @return 是返回true
     */
    public static boolean isNum(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * 是否调试模式: 启动参数 -Ddebug=true
     *
     * @return 调试模式返回true
     */
    public static boolean isDebug() {
        return Boolean.parseBoolean(System.getProperty(DEBUG_PROPERTY));
    }

    /**
     * Java主版本号, 如 1.8 为8, 11 为11
     *
     * @return 主版本号, 无法识别时为8
     */
    public static int getMajorJavaVersion() {
        String version = System.getProperty("java.specification.version");
        if (version == null) {
            return DEFAULT_JAVA_VERSION;
        }
        // Old-style versions like "1.8" drop the "1." prefix and give 8, while "11" stays 11.
        if (version.startsWith("1.")) {
            version = version.substring(2);
        }
        int end = 0;
        // Only leading digits are parsed; with no digits the empty string fails to parse and the
        // method falls back to 8.
        while (end < version.length() && isNum(version.charAt(end))) {
            end++;
        }
        try {
            return Integer.parseInt(version.substring(0, end));
        } catch (NumberFormatException e) {
            return DEFAULT_JAVA_VERSION;
        }
    }

    /**
     * 用反射调用对象的无参方法(含非公开方法和父类的方法)
     *
     * @param obj        对象
     * @param methodName 方法名
     * @return 方法的返回值
     * @throws Exception 没有这个方法或方法执行出错
     */
    public static Object invokeMethod(Object obj, String methodName) throws Exception {
        if (obj == null) {
            throw new IllegalArgumentException("Can not invoke " + methodName + " on null");
        }
        Method method = findMethod(obj.getClass(), methodName, new Class[0]);
        return invoke(method, obj, new Object[0]);
    }

    /**
     * 用反射调用某个类的静态方法
     *
     * @param className      类名
     * @param methodName     方法名
     * @param parameterTypes 参数类型
     * @param args           参数
     * @return 方法的返回值
     * @throws Exception 类或方法不存在, 或方法执行出错
     */
    public static Object invokeMethod(String className, String methodName, Class[] parameterTypes, Object[] args) throws Exception {
        Class clazz = StableUtils.classForName(className);
        // Null parameter types or arguments mean a no-arg method; the null target passed to invoke
        // means only static methods can be called this way.
        Method method = findMethod(clazz, methodName, parameterTypes == null ? new Class[0] : parameterTypes);
        return invoke(method, null, args == null ? new Object[0] : args);
    }

    private static Method findMethod(Class clazz, String methodName, Class[] parameterTypes) throws NoSuchMethodException {
        // getDeclaredMethod sees non-public methods but only those of one class, so each
        // superclass is tried in turn.
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignore) {
                // 继续在父类中查找
            }
        }
        // getMethod also finds public methods inherited from interfaces, such as default methods,
        // which the loop misses; it throws NoSuchMethodException when nothing matches.
        Method method = clazz.getMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method;
    }

    private static Object invoke(Method method, Object target, Object[] args) throws Exception {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // An Exception thrown by the called method is rethrown unwrapped; an Error stays
            // wrapped in the InvocationTargetException.
            Throwable cause = e.getTargetException();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw e;
        }
    }

    /**
     * 把对象包装为只实现指定接口的代理, 使用者只能通过该接口访问对象, 无法转为对象的实际类型
     *
     * @param obj            对象
     * @param interfaceClass 接口
     * @return 代理, 对象为null时为null
     */
    @SuppressWarnings("unchecked")
    public static <T> T narrowInterface(final T obj, Class<T> interfaceClass) {
        // When no proxy can be built (null object, or a null or non-interface class) the object
        // itself is returned unwrapped.
        if (obj == null || interfaceClass == null || !interfaceClass.isInterface()) {
            return obj;
        }
        ClassLoader loader = interfaceClass.getClassLoader();
        // Interfaces loaded by the bootstrap loader report a null loader, so this class's loader
        // is used instead.
        if (loader == null) {
            loader = CommonUtils.class.getClassLoader();
        }
        return (T) Proxy.newProxyInstance(loader, new Class[]{interfaceClass}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    // Every call on the proxy, equals, hashCode and toString included, is
                    // forwarded to the wrapped object.
                    return method.invoke(obj, args);
                } catch (InvocationTargetException e) {
                    // Unwrapping lets the method's own exception, checked ones included, reach the
                    // caller instead of a reflection wrapper.
                    throw e.getTargetException();
                }
            }
        });
    }

    /**
     * 用类名作标识, 如 com.fr.Demo 得 "com.fr.Demo", 内部类如 "com.fr.Demo$1".
     * lambda的类名带有每次运行都不同的后缀, 只取"$$Lambda"之前的部分, 使同一份代码在各个节点上得到的标识相同
     *
     * @param clazz 类
     * @return 标识, 类为null时为空字符串
     */
    public static String classNameAsMark(Class clazz) {
        if (clazz == null) {
            return StringUtils.EMPTY;
        }
        String name = clazz.getName();
        int lambda = name.indexOf(LAMBDA_MARK);
        // lambda > 0 leaves names without the marker unchanged; a name like Demo$$Lambda followed
        // by a suffix becomes Demo.
        return lambda > 0 ? name.substring(0, lambda) : name;
    }

    /**
     * 请求的签名: 由当前时间和产品信息生成的数字, 每次调用都不同, 用来标识一次请求
     *
     * @return 签名
     */
    public static long signature() {
        long time = System.currentTimeMillis();
        long mark = (ProductConstantsBase.APP_NAME + ProductConstantsBase.RELEASE_VERSION).hashCode();
        // & binds tighter than ^, so the shifted time, whose low 16 bits are zero, is mixed with
        // the low 16 bits of the product hash and of nanoTime; two calls in the same millisecond
        // differ only if those nanoTime bits differ.
        return (time << 16) ^ (mark & 0xFFFFL) ^ System.nanoTime() & 0xFFFFL;
    }
}
