/*
 * Tells the user that a plugin's license has expired, either as a designer dialog or as an HTML
 * page written to a browser response. The non-deprecated entry points find the affected plugin
 * with PluginCallDetector. The deprecated ones resolve its name from a PluginLicense through
 * PluginLoader. When record is true, each path first logs the expiry via recordToDB.
 */
package com.fr.plugin;

import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.solution.sandbox.PluginCallDetector;
import com.fr.web.utils.WebUtils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.swing.JOptionPane;

public class PluginLicenseMessage {

    private static final String FINERES_ADDON = "http://shop.example";

    /**
     * Shows nothing unless the detector finds a plugin in the current call; the dialog names the
     * plugin from its direct context.
     */
    public static void showExpireMessageOnDesigner(boolean record) {
        PluginCallDetector pluginCallDetector = PluginCallDetector.create();
        if (pluginCallDetector.hasPluginInfluence()) {
            showExpiredMessageOnDesigner(record, pluginCallDetector.getDirectContext().getName());
        }
    }

    private static void showExpireMessageOnBrowser(boolean record, HttpServletResponse response) {
        PluginCallDetector pluginCallDetector = PluginCallDetector.create();
        if (pluginCallDetector.hasPluginInfluence()) {
            showExpireMessageOnBrowser(record, response, pluginCallDetector.getDirectContext().getName());
        }
    }

    /**
     * Renders the plugin_expire.html template with pluginName as its only model value; a write
     * failure is logged, not thrown.
     */
    private static void showExpireMessageOnBrowser(boolean record, HttpServletResponse response, String pluginName) {
        if (record) {
            recordToDB(pluginName);
        }
        Map map = new HashMap();
        map.put("pluginName", pluginName);
        try {
            WebUtils.writeOutTemplate("/com/fr/web/html/plugin/plugin_expire.html", response, map);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private static void showExpiredMessageOnDesigner(boolean record, String pluginName) {
        if (record) {
            recordToDB(pluginName);
        }
        // Modal dialog with a single default option, so a result of 0 means the user confirmed
        // rather than closed it; only then does the store page open in the desktop browser.
        int res = JOptionPane.showConfirmDialog(null, pluginName + InterProviderFactory.getProvider().getLocText("FR-Designer-Plugin_Expire_Dialog_Text"), InterProviderFactory.getProvider().getLocText("FR-Designer-Plugin_Expire_Dialog_Title"),
                JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
        if (res == 0) {
            Desktop dsk = Desktop.getDesktop();
            try {
                dsk.browse(URI.create(FINERES_ADDON));
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     *
     * @param license 许可证信息
     * @param record 是否记入数据库
     * @param response HttpServletResponse
     * @deprecated
     */
    @Deprecated
    public static void showExpireMessageOnBrowser(PluginLicense license, boolean record, HttpServletResponse response) {
        // A null license shows nothing; otherwise the plugin name comes from the deprecated loader
        // by the license's plugin ID.
        if (license != null) {
            String pluginName = PluginLoader.getLoader().getPluginById(license.getPluginID()).getName();
            showExpireMessageOnBrowser(record, response, pluginName);
        }
    }

    /**
     *
     * @param license 许可证信息
     * @param record 是否记入数据库
     * @deprecated
     */
    @Deprecated
    public static void showExpireMessageOnDesigner(PluginLicense license, boolean record) {
        if (license != null) {
            String pluginName = PluginLoader.getLoader().getPluginById(license.getPluginID()).getName();
            showExpiredMessageOnDesigner(record, pluginName);
        }
    }

    /**
     *
     * @param pluginName 插件名
     */
    public static void recordToDB(String pluginName) {
        // Writes the expiry as an error log line made of the plugin name and the localized dialog
        // text.
        FineLoggerFactory.getLogger().error(pluginName + InterProviderFactory.getProvider().getLocText("FR-Designer-Plugin_Expire_Dialog_Text"));
    }
}
