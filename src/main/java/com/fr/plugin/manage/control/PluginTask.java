/*
 * Describes one install or update job as immutable fields that PluginControllerHelper.submitTask
 * reads. Instances come only from the two static factories. installTask passes the same marker as
 * both source and target, so getToMarker is non-null whenever the marker given to it is.
 */
package com.fr.plugin.manage.control;

import com.fr.plugin.context.PluginMarker;

/**
 * The task which executed by controller
 *
 */
public class PluginTask {

    //task type
    private final PluginControlType controlType;

    //插件标志
    private final PluginMarker marker;

    //用于更新时要更新到的标志
    private final PluginMarker toMarker;

    public static PluginTask updateTask(PluginMarker marker, PluginMarker toMarker) {
        return new PluginTask(PluginControlType.Update, marker, toMarker);
    }

    public static PluginTask installTask(PluginMarker marker) {
        return new PluginTask(PluginControlType.Install, marker, marker);
    }

    private PluginTask(PluginControlType controlType, PluginMarker marker, PluginMarker toMarker) {
        this.controlType = controlType;
        this.marker = marker;
        this.toMarker = toMarker;
    }

    public PluginMarker getMarker() {
        return marker;
    }

    public PluginMarker getToMarker() {
        return toMarker;
    }

    public PluginControlType getControlType() {
        return controlType;
    }
}
