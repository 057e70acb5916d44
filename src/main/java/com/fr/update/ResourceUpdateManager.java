/*
 * Static entry points for the update module: auto-update flags are kept per marker sign in
 * CronUpdateConfig, and start runs the controller registered on the bridge.
 */
package com.fr.update;

import com.fr.update.base.UpdateTaskMarker;
import com.fr.update.cron.config.CronUpdateConfig;

public class ResourceUpdateManager {
    private static final ResourceUpdateBridge bridge = ResourceUpdateBridge.getInstance();

    public static void toggleAutoUpdate(UpdateTaskMarker marker) {
        String sign = marker.sign();
        // Flips the stored flag: a sign that reads false is put back as true, and one that reads
        // true becomes false.
        CronUpdateConfig.getInstance().put(sign, !CronUpdateConfig.getInstance().isAutoUpdate(sign));
    }

    public static boolean isAutoUpdate(UpdateTaskMarker marker) {
        String sign = marker.sign();
        return CronUpdateConfig.getInstance().isAutoUpdate(sign);
    }

    public static void start() {
        bridge.getController().start();
    }

}
