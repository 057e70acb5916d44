/*
 * Process-wide singleton that records the IDs of failed plugins; collect adds an ID and
 * getErrorPlugins returns a snapshot array.
 */
package com.fr.plugin;

import com.fr.stable.plugin.PluginErrorCollectorProvider;

import java.util.HashSet;
import java.util.Set;

public class PluginCollector implements PluginErrorCollectorProvider {

    private static PluginCollector collector = new PluginCollector();

    public static PluginCollector getCollector() {
        return collector;
    }

    /**
     * A set, so an ID collected twice is kept once.
     */
    private Set<String> errors = new HashSet<String>();

    public void collect(String id) {
        errors.add(id);
    }

    public String[] getErrorPlugins() {
        return errors.toArray(new String[errors.size()]);
    }
}
