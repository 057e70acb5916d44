/*
 * Deprecated read-only view of one plugin that forwards each getter straight to the PluginContext
 * given at construction, with no caching or checks of its own.
 */
package com.fr.plugin;

import com.fr.plugin.context.PluginContext;

/**
 *
 * @deprecated
 */
@Deprecated
public class Plugin {

    /**
     * Never reassigned; a null context makes every getter throw NullPointerException.
     */
    private final PluginContext context;

    public Plugin(PluginContext context) {
        this.context = context;
    }



    public String getRequiredJarTime(){
        return context.getRequiredJarTime();
    }

    public String getId() {
        return context.getID();
    }

    public String getName() {
        return context.getName();
    }

    public String getVersion() {
        return context.getVersion();
    }

    public String getEnvVersion() {
        return context.getEnvVersion();
    }

    public String getMd5Key() {
        return context.getMd5Key();
    }

    public String getPrice() {
        return context.getPrice();
    }

    public boolean isActive() {
        return context.isActive();
    }

    public boolean isHidden() {
        return context.isHidden();
    }

    public String getVendor() {
        return context.getVendor();
    }

    public String getDescription() {
        return context.getDescription();
    }

    public String getChangeNotes() {
        return context.getChangeNotes();
    }
}
