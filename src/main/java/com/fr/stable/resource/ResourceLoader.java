/*
 * Looks up classes, resources and bundles across an ordered, de-duplicated list of class loaders
 * and returns the first hit. Each public method normalizes the name and walks the list built by
 * loaders in order: the context loader, the caller's class loader when given, this class's loader,
 * then the system loader. getResources instead merges the results of every loader, and the bundle
 * and class lookups rethrow the last failure when no loader succeeds.
 */
package com.fr.stable.resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * 加载类和资源。依次尝试当前线程的上下文类加载器、调用方指定的类的加载器、本类的加载器和系统类加载器，
 * 使插件、web应用和独立运行时都能找到资源。
 * <p>
 * 资源名是类路径下的路径，开头的"/"可有可无。
 */
public class ResourceLoader {

    private ResourceLoader() {
    }

    /**
     * 查找资源
     *
     * @param resourceName 资源路径
     * @param c            调用方的类，可以为null
     * @return 资源的URL，找不到时为null
     */
    public static URL getResource(String resourceName, Class<?> c) {
        String name = normalize(resourceName);
        for (ClassLoader loader : loaders(c)) {
            // The first loader in the list wins, so a resource visible to the context loader hides
            // any same-named copy on the system class path.
            URL url = loader.getResource(name);
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    /**
     * 打开资源
     *
     * @param resourceName 资源路径
     * @param c            调用方的类，可以为null
     * @return 资源的输入流，找不到时为null
     */
    public static InputStream getResourceAsStream(String resourceName, Class<?> c) {
        String name = normalize(resourceName);
        for (ClassLoader loader : loaders(c)) {
            InputStream in = loader.getResourceAsStream(name);
            if (in != null) {
                return in;
            }
        }
        return null;
    }

    /**
     * 查找所有同名资源，多个类加载器找到的同一个资源只出现一次
     *
     * @param name  资源路径
     * @param clazz 调用方的类，可以为null
     * @return 资源URL的枚举
     * @throws IOException 读取类路径出错
     */
    public static Enumeration<URL> getResources(String name, Class<?> clazz) throws IOException {
        String path = normalize(name);
        // The LinkedHashSet drops a URL found by several loaders, such as a child and its parent,
        // and keeps the order of first discovery.
        Set<URL> urls = new LinkedHashSet<URL>();
        for (ClassLoader loader : loaders(clazz)) {
            urls.addAll(Collections.list(loader.getResources(path)));
        }
        return Collections.enumeration(urls);
    }

    /**
     * 加载资源包
     *
     * @param baseName 资源包的基本名
     * @param loc      语言环境
     * @param c        调用方的类，可以为null
     * @return 资源包
     * @throws MissingResourceException 所有类加载器都找不到时
     */
    public static ResourceBundle getBundle(String baseName, Locale loc, Class<?> c) {
        // Only the last loader's MissingResourceException is kept; the fallback exception is built
        // only when the list is empty.
        MissingResourceException missing = null;
        for (ClassLoader loader : loaders(c)) {
            try {
                return ResourceBundle.getBundle(baseName, loc, loader);
            } catch (MissingResourceException e) {
                missing = e;
            }
        }
        throw missing != null ? missing : new MissingResourceException("Can't find bundle for base name " + baseName, baseName, "");
    }

    /**
     * 按类名加载类
     *
     * @param name 类的全名
     * @return 类
     * @throws ClassNotFoundException 所有类加载器都找不到时
     */
    public static Class<?> classForName(String name) throws ClassNotFoundException {
        ClassNotFoundException notFound = null;
        // No caller class is available here, so only the context, own and system loaders are
        // tried.
        for (ClassLoader loader : loaders(null)) {
            try {
                // Passing true runs the class's static initializers when it loads.
                return Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                notFound = e;
            }
        }
        throw notFound != null ? notFound : new ClassNotFoundException(name);
    }

    private static String normalize(String resourceName) {
        // Strips a single leading slash because ClassLoader paths are relative to the class path
        // root; "/a/b.txt" becomes "a/b.txt", "//a" keeps one slash, and null passes through.
        if (resourceName != null && resourceName.startsWith("/")) {
            return resourceName.substring(1);
        }
        return resourceName;
    }

    private static List<ClassLoader> loaders(Class<?> c) {
        List<ClassLoader> loaders = new ArrayList<ClassLoader>(4);
        addLoader(loaders, Thread.currentThread().getContextClassLoader());
        if (c != null) {
            addLoader(loaders, c.getClassLoader());
        }
        addLoader(loaders, ResourceLoader.class.getClassLoader());
        addLoader(loaders, ClassLoader.getSystemClassLoader());
        return loaders;
    }

    private static void addLoader(List<ClassLoader> loaders, ClassLoader loader) {
        // Null loaders are skipped and a loader already in the list is not added again; when the
        // context loader is this class's own loader, it appears once and is searched once.
        if (loader != null && !loaders.contains(loader)) {
            loaders.add(loader);
        }
    }
}
