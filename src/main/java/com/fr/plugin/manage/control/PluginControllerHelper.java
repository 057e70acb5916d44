/*
 * Chains controller calls so that an install or update first downloads the target plugin and
 * proceeds only if the download succeeds. submitTask dispatches a PluginTask by its control type.
 * Both chains forward progress to the caller's callback. On a failed download the caller gets that
 * failed result; otherwise the caller's callback is passed on to install or update. All calls go
 * through PluginManager.getController(), so the behaviour depends on which bridge is registered.
 */
package com.fr.plugin.manage.control;

import com.fr.plugin.context.PluginMarker;
import com.fr.plugin.error.PluginErrorCode;
import com.fr.plugin.manage.PluginManager;

public abstract class PluginControllerHelper {

    /**
     * 提交任务
     *
     * @param task     任务
     * @param callback 回调
     */
    static void submitTask(PluginTask task, ProgressCallback callback) {
        // Install and Update both have a case, so the default branch reports InnerError for any
        // other constant.
        switch (task.getControlType()) {
            case Install:
                // installTask sets both markers to the same value, so only getMarker is needed
                // here.
                installOnline(task.getMarker(), callback);
                break;
            case Update:
                updateOnline(task.getMarker(), task.getToMarker(), callback);
                break;
            default:
                callback.done(PluginManager.getTaskResultFactory().failed(PluginErrorCode.InnerError));
                break;
        }
    }

    /**
     * 下载并立即安装
     */
    public static void installOnline(final PluginMarker marker, final ProgressCallback callback) {
        //先下载
        PluginManager.getController().download(marker, new ProgressCallback() {
            @Override
            public void updateProgress(String stage, double progress) {
                callback.updateProgress(stage, progress);
            }

            @Override
            public void done(PluginTaskResult result) {
                // On success, the caller's callback is handed to install, so the caller receives
                // the install result rather than the download result.
                if (result.isSuccess()) {
                    //再安装
                    PluginManager.getController().install(marker, callback);
                } else {
                    callback.done(result);
                }
            }
        });
    }

    /**
     * 下载并立即更新
     */
    public static void updateOnline(final PluginMarker oldM, final PluginMarker newM, final ProgressCallback callback) {
        //先下载
        PluginManager.getController().download(newM, new ProgressCallback() {

            @Override
            public void updateProgress(String stage, double progress) {
                callback.updateProgress(stage, progress);
            }

            @Override
            public void done(PluginTaskResult result) {
                // The new version is downloaded before update moves from oldM to newM. A failed
                // download ends the chain with the download's own result.
                if (result.isSuccess()) {
                    //再更新
                    PluginManager.getController().update(oldM, newM, callback);
                } else {
                    callback.done(result);
                }
            }
        });
    }
}
