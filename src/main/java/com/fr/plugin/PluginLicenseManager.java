/*
 * Deprecated singleton that looks up a plugin's context by ID through PluginLoader and wraps it in
 * a PluginLicense. When no plugin matches it falls back to the context-less license, so it never
 * returns null.
 */
package com.fr.plugin;

import com.fr.plugin.context.PluginContext;

/**
 *
 * @deprecated
 */
@Deprecated
public class PluginLicenseManager {

    private static final PluginLicenseManager INSTANCE = new PluginLicenseManager();

    private PluginLicenseManager(){
    }

    public static PluginLicenseManager getInstance(){
        return INSTANCE;
    }

    public PluginLicense getPluginLicenseByID(String pluginID){
        PluginContext context = PluginLoader.getContextByID(pluginID);
        if (context == null){
            return new PluginLicense();
        }
        return new PluginLicense(context);
    }
}
