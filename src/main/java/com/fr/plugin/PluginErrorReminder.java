/*
 * Static helpers that log a plugin problem as the plugin's name followed by a localized message;
 * they do nothing when the context is null.
 */
package com.fr.plugin;

import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.error.PluginBaseErrorCode;

/**
 *
 * 提示信息
 *
 */
public abstract class PluginErrorReminder {

    public static void remindLicenseExpired(PluginContext context) {
        if (context == null) {
            return;
        }

        FineLoggerFactory.getLogger().error(context.getName() + InterProviderFactory.getProvider().getLocText("Fine-Core_Report_Plugin_Expire_Dialog_Text"));
    }

    public static void remindError(PluginContext context, PluginBaseErrorCode errorCode) {
        if (context == null) {
            return;
        }

        FineLoggerFactory.getLogger().error(context.getName() + InterProviderFactory.getProvider().getLocText(getInterKeyByErrorCode(errorCode)));
    }

    /**
     * The error code's description is used as the locale key, so it has to name an entry the
     * locale provider knows.
     */
    private static String getInterKeyByErrorCode(PluginBaseErrorCode errorCode) {
        return errorCode.getDescription();
    }
}
