/*
 * Lifecycle points of a plugin; each constant is an event key that listeners register for and that
 * PluginEventTrigger fires with a PluginContext.
 */
package com.fr.plugin.observer;

import com.fr.event.Event;
import com.fr.plugin.context.PluginContext;

/**
 * 插件事件类型<br/>
 *
 *
 */
public enum PluginEventType implements Event<PluginContext> {

    /**
     * 安装完插件后
     */
    AfterInstall,
    AfterRun,
    BeforeStop,
    AfterStop,
    AfterForbid,
    AfterActive,
    AfterUpdate,
    AfterUnload,
    BeforeUnInstall,
    AfterUninstall,
    AfterInjectionsCreated,
    AfterLicenseRead,
}
