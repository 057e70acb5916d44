/*
 * Lifecycle points around mounting and demounting an injection, each carrying the
 * PluginSingleInjection involved.
 */
package com.fr.plugin.injectable;

import com.fr.event.Event;

public enum PluginInjectionEvent implements Event<PluginSingleInjection> {
    /**
     * 在注入装配之前
     */
    BeforeMount,
    /**
     * 在注入装配之后
     */
    AfterMount,
    /**
     * 在注入卸载之前
     */
    BeforeDemount,
    /**
     * 在注入卸载之后
     */
    AfterDemount
}
