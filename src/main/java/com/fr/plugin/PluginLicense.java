/*
 * Deprecated license view over a PluginContext. When built without one, it reports a non-trial,
 * available license with -1 days left and an empty ID and version.
 */
package com.fr.plugin;

import com.fr.plugin.context.PluginContext;
import com.fr.stable.StringUtils;

/**
 *
 * @deprecated
 */
@Deprecated
public class PluginLicense {

    private final PluginContext context;

    public PluginLicense(PluginContext context) {
        this.context = context;
    }

    public PluginLicense() {
        context = null;
    }

    public boolean isTrial() {
        return context != null && context.isOnTrial();
    }

    public int getLeftTime() {
        if (context == null) {
            return -1;
        }
        return context.getLeftDays();
    }

    /**
     * Defaults the other way from isTrial: no context counts as available.
     */
    public boolean isAvailable() {
        return context == null || context.isAvailable();
    }

    public String getPluginID() {
        if (context == null) {
            return StringUtils.EMPTY;
        }
        return context.getID();
    }

    public String getVersion() {
        if (context == null) {
            return StringUtils.EMPTY;
        }
        return context.getVersion();
    }
}
