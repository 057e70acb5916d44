/*
 * Wraps atoms supplied by plugins so that they are shown only while their plugin is running. The
 * wrapper passes script and style lookups straight to the wrapped atom. It replaces the filter
 * with one that checks the plugin's context first and only then consults the atom's own filter.
 */
package com.fr.web.struct.extra;

import com.fr.general.ComparatorUtils;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginManager;
import com.fr.web.struct.Atom;
import com.fr.web.struct.Filter;
import com.fr.web.struct.browser.RequestClient;
import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;

/**
 * 插件注入的构件的包装: 只在插件运行时生效
 */
public class ModificatorInjectUtil {

    private ModificatorInjectUtil() {
    }

    /**
     * 包装插件提供的构件, 同一插件的同一构件包装后相等, 以便注销
     *
     * @param atom     插件提供的构件
     * @param pluginId 插件id
     * @return 包装后的构件
     */
    public static Atom wrapAtom(Atom atom, String pluginId) {
        // A null input, or an atom that is already wrapped, is returned as it is, so wrapping
        // twice never nests wrappers.
        if (atom == null || pluginId == null || atom instanceof PluginAtom) {
            return atom;
        }
        return new PluginAtom(atom, pluginId);
    }

    private static final class PluginAtom implements Atom {

        private final Atom atom;
        private final String pluginId;

        private PluginAtom(Atom atom, String pluginId) {
            this.atom = atom;
            this.pluginId = pluginId;
        }

        @Override
        @SuppressWarnings("deprecation")
        public ScriptPath script() {
            return atom.script();
        }

        @Override
        @SuppressWarnings("deprecation")
        public StylePath style() {
            return atom.style();
        }

        @Override
        public ScriptPath script(RequestClient rc) {
            return atom.script(rc);
        }

        @Override
        public StylePath style(RequestClient rc) {
            return atom.style(rc);
        }

        @Override
        public Filter filter() {
            // The inner filter is fetched once, when filter() is called. The plugin check runs on
            // every accept call, so stopping the plugin hides the atom without re-registering it.
            final Filter filter = atom.filter();
            return new Filter() {
                @Override
                public boolean accept() {
                    PluginContext context = PluginManager.getContext(pluginId);
                    if (context == null || !context.isRunning()) {
                        return false;
                    }
                    // A missing inner filter counts as accepting.
                    return filter == null || filter.accept();
                }
            };
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof PluginAtom
                    && ComparatorUtils.equals(((PluginAtom) o).pluginId, pluginId)
                    && ComparatorUtils.equals(((PluginAtom) o).atom, atom);
        }

        @Override
        public int hashCode() {
            // Built from the same two fields that equals compares; wrapAtom lets no null atom or
            // plugin id reach a PluginAtom.
            return atom.hashCode() * 31 + pluginId.hashCode();
        }
    }
}
