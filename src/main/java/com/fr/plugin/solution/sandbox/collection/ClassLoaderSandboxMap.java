/*
 * Sandbox map that decides plugin attribution from each key rather than from the caller. The key's
 * class loader is looked up in PluginManager, and a key loaded by a plugin gets that plugin's
 * context, so that plugin's undo removes the entry.
 */
package com.fr.plugin.solution.sandbox.collection;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.manage.PluginManager;
import com.fr.plugin.solution.sandbox.PluginInfluenceDetector;

/**
 *
 * 类加载器索引的沙箱map 依赖于classloader索引 插件信息从classloader查询过去
 *
 * @param <V> value
 */
public class ClassLoaderSandboxMap<V> extends DefaultSandboxMap<ClassLoader, V> {

    @Override
    protected PluginInfluenceDetector createDetector(ClassLoader key) {
        return PluginClassLoaderDetector.create(key);
    }

    /**
     * 基于 classloader-key 的插件探测
     *
     */
    private static class PluginClassLoaderDetector implements PluginInfluenceDetector {

        private PluginContext context;

        public static PluginClassLoaderDetector create(ClassLoader classLoader) {
            return new PluginClassLoaderDetector(classLoader);
        }

        public PluginClassLoaderDetector(ClassLoader classLoader) {
            // The context is resolved once at construction; a null result means the key belongs to
            // no plugin and the put is stored without an id.
            context = PluginManager.getContext(classLoader);
        }

        @Override
        public boolean hasPluginInfluence() {
            return context != null;
        }

        @Override
        public PluginMarker getDirectMarker() {
            return hasPluginInfluence() ? context.getMarker() : null;
        }

        @Override
        public PluginContext getDirectContext() {
            return context;
        }
    }
}
