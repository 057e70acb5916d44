/*
 * Keeps the set of registered resource path prefixes and answers whether an access path falls
 * under one and whether it may be cached. Registration validates the path, normalizes it to
 * forward slashes and stores it in ResourcePathConfig inside a configuration update. It fires
 * PathEvents only when the stored set actually changes. Lookups normalize the access path the same
 * way and walk its segments from the front, returning the shortest registered prefix that matches.
 * needCache, getCacheablePaths and getResourcePaths all read that same map.
 */
package com.fr.io.base;

import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.transaction.Configurations;
import com.fr.transaction.WorkerAdaptor;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ResourcePaths {

    public static void register(String registerPath, boolean cacheable) {
        // The checks and the change run inside the worker passed to Configurations.update, so an
        // invalid path makes the worker throw IllegalArgumentException rather than return quietly.
        Configurations.update(new WorkerAdaptor(ResourcePathConfig.class) {
            @Override
            public void run() {
                if (valid(registerPath)) {
                    String path = normalize(registerPath);
                    // A path that is already present keeps its original cacheable flag;
                    // registering it again with a different flag only logs at debug level.
                    if (ResourcePathConfig.getInstance().putIfAbsent(path, cacheable)) {
                        EventDispatcher.fire(PathEvents.PATH_REGISTERED, path);
                    } else {
                        FineLoggerFactory.getLogger().debug("{} is already registered, please unregistered first.", registerPath);
                    }
                } else {
                    throw new IllegalArgumentException(StringUtils.messageFormat("The register path \"{}\" is invalid.", registerPath));
                }
            }
        });

    }

    /**
     * 注册 web-inf 资源文件夹，默认不缓存
     * @param registerPath 资源路径
     */
    public static void register(String registerPath) {
        register(registerPath, false);
    }

    /**
     * 解注册 web-inf 资源文件夹
     * @param unregisteredPath 资源路径
     */
    public static void unregister(String unregisteredPath) {
        Configurations.update(new WorkerAdaptor(ResourcePathConfig.class) {
            @Override
            public void run() {
                // Unregistration skips validation and only normalizes, so it targets the same key
                // that register stores for the same input.
                String path = normalize(unregisteredPath);
                if (ResourcePathConfig.getInstance().removeIfExists(path)) {
                    EventDispatcher.fire(PathEvents.PATH_UNREGISTERED, path);
                } else {
                    FineLoggerFactory.getLogger().debug("{} is not registered, no need to unregistered it.", unregisteredPath);
                }
            }
        });
    }

    public static boolean isResource(String accessPath) {
        return getRegisteredPath(accessPath) != null;
    }

    private static String getRegisteredPath(String accessPath) {
        try {
            // 处理../
            Path path = java.nio.file.Paths.get(accessPath);
            // Example: "a/./b/../c" normalizes to "a/c", and on Windows a backslash path such as
            // a\b becomes "a/b" after the replace below.
            path = path.normalize();
            accessPath = path.toString();
            // 处理windows
            accessPath = accessPath.replaceAll("\\\\", "/");
        } catch (Exception e) {
            // Paths.get rejects strings that are invalid for the default file system; such paths
            // count as unregistered.
            FineLoggerFactory.getLogger().error("{} is a different type path.", accessPath);
            return null;
        }
        if (StringUtils.isNotEmpty(accessPath)) {
            // Absolute paths never match, in line with valid, which refuses to register them.
            if (accessPath.startsWith("/")) {
                return null;
            }
            //../开头的路径计算有特殊之处，单独处理
            String[] nodes = accessPath.startsWith("..") ? accessPath.substring(2).split("/") : accessPath.split("/");
            if (accessPath.startsWith("..")) {
                //最低级文件夹取出来的时候没有../，为了好处理补上
                nodes[0] = "..".concat("/").concat(nodes[0]);
            }
            //依次拼接前缀路径并检查是否已注册
            String currentAccessPath = null;
            for (String node : nodes) {
                // Builds prefixes one segment at a time, so "a/b/c" checks "a", then "a" joined
                // with "b" by StableUtils.pathJoin, then the full path, and returns the first
                // registered prefix.
                currentAccessPath = StringUtils.isEmpty(currentAccessPath) ? node : StableUtils.pathJoin(currentAccessPath, node);
                if (ResourcePathConfig.getInstance().getPaths().containsKey(currentAccessPath)) {
                    return currentAccessPath;
                }
            }
        }
        return null;
    }

    /**
     * The path is only normalized here for checking; the caller stores the normalized form.
     */
    private static boolean valid(String registerPath) {
        // windows以及带空格的路径都认为合法
        registerPath = registerPath.replaceAll("\\\\", "/").trim();
        //判空
        if (StringUtils.isBlank(registerPath)) {
            FineLoggerFactory.getLogger().error("Register path can not be blank.");
            return false;
        }
        // 拦截/ -> linux
        boolean isValid = registerPath.startsWith("/") || registerPath.startsWith("\\");
        // Returns false here, because registered paths must be relative.
        if (isValid) {
            FineLoggerFactory.getLogger().error("Register path can not start with \"/\",\"\\\".");
            return !isValid;
        }
        if (registerPath.equals(".")) {
            FineLoggerFactory.getLogger().error("Register path can not be \".\".");
            return false;
        }
        //拦截a/b/../../c这种类型的路径
        if (registerPath.lastIndexOf("..") > 0) {
            FineLoggerFactory.getLogger().error("Register path can not middle contains '..'.");
            return false;
        }
        //拦截朝工作目录之外发展的路径
        Path path = java.nio.file.Paths.get(registerPath);
        // Rejects paths that normalize to exactly "..", for example ".." or "../.".
        if (path.normalize().toString().equals("..")) {
            FineLoggerFactory.getLogger().error("Register path \"{}\" can not towards '..'.", registerPath);
            return false;
        }
        return true;
    }

    private static String normalize(String path) {
        // Uses the same slash handling as valid and getRegisteredPath, so stored keys and
        // looked-up prefixes share one format; for example " a\b\..\c " becomes "a/c".
        String replaced = path.replaceAll("\\\\", "/").trim();
        try {
            return Paths.get(replaced).normalize().toString().replaceAll("\\\\", "/");
        } catch (Exception e) {
            // Falls back to the trimmed, slash-replaced text when Paths.get rejects it.
            return replaced;
        }
    }

    public static boolean needCache(String accessPath) {
        // The flag is looked up by the registered prefix that matched the path.
        String registeredPath = getRegisteredPath(accessPath);
        // Example: with "service" registered as cacheable, "service/styles/x.css" matches the
        // prefix "service" and returns true; a path with no registered prefix returns false.
        return registeredPath != null && ResourcePathConfig.getInstance().getValue(registeredPath);
    }

    public static String[] getCacheablePaths() {
        Map<String, Boolean> paths = ResourcePathConfig.getInstance().getPaths();
        List<String> array = new ArrayList<String>();
        for (Map.Entry<String, Boolean> entry : paths.entrySet()) {
            // Unboxes each flag, so only paths registered as cacheable are collected.
            if (entry.getValue()) {
                array.add(entry.getKey());
            }
        }
        return array.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
    }

    public static String[] getResourcePaths() {
        Map<String, Boolean> paths = ResourcePathConfig.getInstance().getPaths();
        // Returns every registered prefix, whatever its cacheable flag.
        return paths.keySet().toArray(ArrayUtils.EMPTY_STRING_ARRAY);
    }
}
