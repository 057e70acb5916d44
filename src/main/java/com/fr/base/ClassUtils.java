/*
 * Reflection helpers: one gathers the interfaces a class implements, the others find and load
 * every class under a package name. Package scanning turns the name into a resource path, asks
 * IOUtils for each matching resource, and sends directory resources to a file walk and jar
 * resources to a walk over the jar's entries. Both walks load each .class file by its qualified
 * name through GeneralUtils into a shared set, logging and skipping any class that fails, so the
 * result can be partial instead of an exception.
 */
package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 类处理工具
 */
public class ClassUtils {

    /**
     * 获取一个接口或类的所有继承或实现接口的信息
     * @param clazz 类或接口的Class
     * @return 接口集
     */
    public static Set<Class<?>> getInterfaces(Class<?> clazz) {
        // An interface yields just itself, without its superinterfaces; a class yields the
        // interfaces declared directly on it and on each superclass up to Object, again without
        // superinterfaces. Object itself gives an empty set.
        Set<Class<?>> interfaces = new HashSet<Class<?>>();
        if (clazz.isInterface()) {
            interfaces.add(clazz);
        } else {
            while (!Object.class.equals(clazz)) {
                Class<?>[] interfaceArr = clazz.getInterfaces();
                interfaces.addAll(Arrays.asList(interfaceArr));
                clazz = clazz.getSuperclass();
            }
        }
        return interfaces;
    }

    // ".class" 后缀的长度
    private static final int CLASS_SUFFIX_LEN = 6;

    /**
     * 获取某包下（包括该包的所有子包）所有类
     *
     * @param packageName 要扫描的包名
     */
    public static Set<Class<?>> getClasses(String packageName) {
        // Insertion-ordered set, so classes come back in discovery order and a class found through
        // two resources appears once.
        LinkedHashSet<Class<?>> result = new LinkedHashSet<Class<?>>();
        // Always true here, so subdirectories and deeper jar entries are included.
        boolean recursive = true;
        // e.g. com.fr.base becomes com/fr/base, the form used for resource lookup and jar entry
        // names.
        String packageDirName = packageName.replace('.', '/');
        // 循环迭代下去
        try {
            Enumeration<URL> dirs = IOUtils.getResources(packageDirName, ClassUtils.class);
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                String protocol = url.getProtocol();
                if ("file".equals(protocol)) {
                    scanFiles(result, recursive, packageName, url);

                } else if ("jar".equals(protocol)) {
                    // The returned value is not kept, so every resource starts from the requested
                    // package.
                    scanJars(result, recursive, packageName, packageDirName, url);
                }
            }
        } catch (IOException e) {
            // An I/O error ends the scan, and the classes found so far are still returned.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return result;
    }

    // 从jar包中扫描类
    private static String scanJars(
            LinkedHashSet<Class<?>> classes, boolean recursive, String packageName, String packageDirName, URL url) {
        // 获取jar
        try {
            JarURLConnection conn = (JarURLConnection) url.openConnection();
            JarFile jar = conn.getJarFile();
            // 从此jar包得到一个枚举类
            Enumeration<JarEntry> entries = jar.entries();
            // 同样的进行循环迭代
            while (entries.hasMoreElements()) {
                // 获取jar里的一个实体 可以是目录 和一些jar包里的其他文件 如META-INF等文
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                // 如果是以/开头的
                if (name.charAt(0) == '/') {
                    // 获取后面的字符串
                    name = name.substring(1);
                }
                // 如果前半部分和定义的包名相同 如果和想要扫描的包一样也要扫
                if (name.startsWith(packageDirName)) {
                    // For an entry com/fr/base/util/A.class the last slash gives packageName
                    // com.fr.base.util, so nested entries use their own package; the class name is
                    // then cut from after that prefix up to the .class suffix, giving A.
                    int idx = name.lastIndexOf('/');
                    // 如果以"/"结尾 是更深的目录 且也是一个包
                    if (idx != -1) {
                        // 获取包名 把"/"替换成"."
                        packageName = name.substring(0, idx).replace('/', '.');
                    }
                    // 如果可以迭代下去 并且是一个包
                    if ((idx != -1) || recursive) {
                        // 如果是一个.class文件
                        if (name.endsWith(".class") && !entry.isDirectory()) {
                            // 去掉后面的".class" 获取 真正的类名
                            String className = name.substring(packageName.length() + 1, name.length() - CLASS_SUFFIX_LEN);
                            try {
                                Thread.currentThread().getClass().getClassLoader();
                                // A class that fails to load, even with an Error, is logged and
                                // skipped so the rest of the jar is still scanned.
                                classes.add(GeneralUtils.classForName(packageName + '.' + className));
                            } catch (Throwable e) {
                                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // Returns the package of the last matching entry that contained a slash, or the given name
        // if there was none.
        return packageName;
    }

    // 从文件扫描类
    private static void scanFiles(
            Set<Class<?>> classes, boolean recursive, String packageName, URL url) throws UnsupportedEncodingException {
        // Decodes the URL path as UTF-8, e.g. %20 to a space, so File can find directories whose
        // path holds such characters.
        String filePath = URLDecoder.decode(url.getFile(), "UTF-8");
        findAndAddClassesInPackageByFile(packageName, filePath, recursive, classes);
    }

    /**
     * 以文件的形式来获取包下的所有Class
     *
     * @param packageName   packageName
     * @param packagePath   packagePath
     * @param recursive     recursive
     * @param classes       classes
     */
    public static void findAndAddClassesInPackageByFile(
            String packageName, String packagePath,
            final boolean recursive, Set<Class<?>> classes) {
        // 获取此包的目录 建立一个File
        File dir = new File(packagePath);
        // 如果不存在或者 也不是目录就直接返回
        if (!dir.exists() || !dir.isDirectory()) {
            // A path that is missing or is not a directory adds nothing.
            return;
        }
        // 如果存在 就获取包下的所有文件 包括目录
        File[] dirfiles = dir.listFiles(new FileFilter() {
            // 自定义过滤规则 如果可以循环(包含子目录) 或则是以.class结尾的文件(编译好的java类文件)
            @Override
            public boolean accept(File file) {
                // Keeps subdirectories when recursive and any entry whose name ends in .class.
                return (recursive && file.isDirectory()) || (file.getName().endsWith(".class"));
            }
        });
        // 循环所有文件
        for (File file : dirfiles) {
            // 如果是目录 则继续扫描
            if (file.isDirectory()) {
                // Each subdirectory extends the package name by its own name, e.g. com.fr.base
                // plus util gives com.fr.base.util.
                findAndAddClassesInPackageByFile(
                        packageName + "." + file.getName(),
                        file.getAbsolutePath(),
                        recursive,
                        classes);
            } else {
                // 如果是java类文件 去掉后面的.class 只留下类名
                String className = file.getName().substring(0, file.getName().length() - CLASS_SUFFIX_LEN);
                // Foo.class minus its six-character suffix gives Foo, loaded as packageName.Foo; a
                // failure is logged and the walk goes on.
                try {
                    classes.add(GeneralUtils.classForName(packageName + '.' + className));
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }
}
