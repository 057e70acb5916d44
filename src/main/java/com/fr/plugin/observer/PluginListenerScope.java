/*
 * Lifetime of a registered plugin listener; PluginListenerRegistration removes ServletContextScope
 * listeners when the servlet stops.
 */
package com.fr.plugin.observer;

public enum PluginListenerScope {
    /**
     * 永久生效的
     */
    EternityScope,
    /**
     * 在servlet context的生命周期里生效的
     */
    ServletContextScope
}
