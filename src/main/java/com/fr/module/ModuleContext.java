/*
 * Acts as the static entry point to the module tree. parseRoot reads a structure file below a
 * fixed resource prefix, and the nested accessor indexes every module by its activator class and
 * assigns declared roles. currentModule, getModule and getRelevantModule read that index, and the
 * root comes from the Root role. shutdown stops the root and then clears both the index and the
 * roles.
 */
package com.fr.module;

import com.fr.concurrent.FineExecutor;
import com.fr.concurrent.FineExecutorImpl;
import com.fr.log.FineLoggerFactory;
import com.fr.module.engine.build.FineModuleParser;
import com.fr.module.extension.ModuleRelevant;
import com.fr.runtime.FineRuntime;
import com.fr.stable.StringUtils;
import com.fr.stack.StackDetector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleContext {
    private static final String PRE_FIX = "/com/fr/config/starter/";

    static {
        // Runs once, when the class is first loaded, so the runtime has started before any static
        // method here does its work.
        FineRuntime.start();
    }

    /**
     * 获得根模块
     *
     * @return Module
     */
    public static Module getRoot() {
        return ModuleRole.Root.get();
    }

    /**
     * 获取当前模块
     *
     * @return Module
     */
    public static Module currentModule() {
        // Walks the calling classes from the stack; the first Activator subtype found decides the
        // module, and the result is null when none is on the stack or none is indexed.
        Class[] cs = StackDetector.currentClassContext();
        if (cs == null) {
            return null;
        }
        for (Class c : cs) {
            if (Activator.class.isAssignableFrom(c)) {
                return ModuleAccessor.getModule(c);
            }
        }

        return null;
    }

    /**
     * Callers that are not running under any activator get the shared default executor.
     */
    public static FineExecutor getExecutor() {
        Module module = currentModule();
        if (module != null) {
            return module.getContext();
        }

        return FineExecutorImpl.DEFAULT;
    }

    /**
     * 某个类是否与某个模块相关
     *
     * @param c 类
     * @return 是否相关
     */
    public static boolean isModuleRelevant(Class<?> c) {
        if (c == null) {
            return false;
        }

        return c.getAnnotation(ModuleRelevant.class) != null;
    }

    /**
     * 获取某个类的相关模块
     *
     * @param c 类
     * @return 相关模块
     */
    public static Module getRelevantModule(Class<?> c) {
        // Returns null until a Root role is set, even when the class carries the annotation.
        if (c == null || getRoot() == null) {
            return null;
        }

        ModuleRelevant annotation = c.getAnnotation(ModuleRelevant.class);
        if (annotation == null) {
            return null;
        }

        return getModule(annotation.activator());
    }

    /**
     * 通过Activator启动类获取模块
     *
     * @param c Activator
     * @return 模块
     */
    public static Module getModule(Class<? extends Activator> c) {

        return ModuleAccessor.getModule(c);
    }

    /**
     * 读取根模块结构并注入到根模块。
     *
     * @param filePath 文件路径
     * @return 根模块
     */
    public static synchronized Module parseRoot(String filePath) {
        // The assert only runs with assertions enabled; the path is appended to the prefix, so
        // "a.xml" becomes "/com/fr/config/starter/a.xml".
        assert StringUtils.isNotBlank(filePath) && !filePath.contains("..");
        Module rootModule = FineModuleParser.parse(PRE_FIX + filePath);
        // init does nothing once a Root role is present, so a second parse returns its new tree
        // but leaves the first index and roles in place.
        ModuleAccessor.init(rootModule);
        return rootModule;
    }

    /**
     * 是否是设计器启动
     *
     * @return 是，是设计器启动
     */
    public static boolean isDesignerStartup() {
        // True only when a root exists and its name equals "designer-startup" exactly.
        return ModuleContext.getRoot() != null &&
                "designer-startup".equals(ModuleContext.getRoot().getName());
    }

    /**
     * 停止根模块并清理
     */
    public static void shutdown() {
        try {
            if (ModuleContext.getRoot() != null) {
                ModuleContext.getRoot().stop();
            }
            // clear also runs when there is no root; if stop throws, the catch is reached first
            // and clear is not called.
            clear();
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public static void clear() {
        try {
            ModuleAccessor.shutdown();
            ModuleRole.clear();
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }


    private static class ModuleAccessor {
        /**
         * Maps each activator class to its module; a concurrent map lets lookups run from any
         * thread while the index is rebuilt.
         */
        private static Map<Class<? extends Activator>, Module> map = new ConcurrentHashMap<Class<? extends Activator>, Module>();

        /**
         * 初始化
         *
         */
        public static void init(Module root) {
            if (root == null || ModuleRole.Root.isPresent()) {
                return;
            }

            initMap(root);
        }

        private static void initMap(Module root) {
            // Emptied first so that modules from an earlier tree do not stay reachable.
            map.clear();
            addModule(root);
        }

        private static void addModule(Module module) {
            // A module whose activator class is already indexed replaces the earlier entry.
            map.put(module.getRelevantActivator(), module);
            setRole(module);

            // Recurses depth-first with the parent before its subs, so on a role conflict the
            // module nearer the top of the tree keeps the role.
            for (Module subModule : module.getSubRepo().list()) {
                addModule(subModule);
            }
        }

        private static void setRole(Module module) {
            ModuleRole role = ModuleRole.parse(module.getAttribute(ModuleAttribute.Role));
            if (role != null) {
                // The first module to claim a role keeps it; any later claimant is logged and left
                // without the role.
                if (role.isPresent()) {
                    FineLoggerFactory.getLogger().error("Module role " + role + " conflict between " + role.getTag() + " and " + module.getName());
                    return;
                }

                role.set(module);
            }
        }

        public static Module getModule(Class<? extends Activator> key) {
            if (key == null) {
                return null;
            }

            return map.get(key);
        }

        /**
         * Clears only the index; roles are released separately by ModuleRole.clear.
         */
        public static void shutdown() {
            map.clear();
        }
    }

}
