package com.fr.plugin.manage;

/**
 * Not found plugin engine when call {@link PluginManager#pretreatment(com.fr.plugin.pack.PluginPretreatmentConfig)}
 *
 */
public class PluginEngineNotFoundException extends Exception {
    /**
     * Fixed message; the exception carries no cause or further detail.
     */
    @Override
    public String getMessage() {
        return "Plugin Engine not found.";
    }
}
