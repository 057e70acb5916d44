/*
 * Deprecated lookup of installed plugins by ID on top of PluginManager. getContextByID is
 * package-visible, and PluginLicenseManager calls it directly.
 */
package com.fr.plugin;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.manage.PluginManager;
import com.fr.stable.StringUtils;

import java.util.List;

/**
 *
 *
 * @deprecated
 */
@Deprecated
public class PluginLoader {

    private static PluginLoader loader = new PluginLoader();

    private PluginLoader(){
    }

    public static synchronized PluginLoader getLoader(){
        return loader;
    }

    /**
     *
     * @param pluginID 插件ID
     * @return 插件信息
     * @deprecated
     */
    @Deprecated
    public Plugin getPluginById(String pluginID){
        PluginContext context = getContextByID(pluginID);
        if (context != null){
            return new Plugin(context);
        }
        return null;
    }

    /**
     * A blank ID gives null. Otherwise PluginManager's contexts are filtered by exact ID match,
     * and the first match is returned, or null when none match.
     */
    static PluginContext getContextByID(String pluginID){
        if (StringUtils.isBlank(pluginID)){
            return null;
        }
        // Final copy captured by the anonymous filter below.
        final String pluginID_ = pluginID;
        List<PluginContext> contexts = PluginManager.getContexts(new PluginFilter() {
            @Override
            public boolean accept(PluginContext context) {
                return pluginID_.equals(context.getID());
            }
        });
        if (contexts.size() < 1){
            return null;
        }
        return contexts.get(0);
    }
}
