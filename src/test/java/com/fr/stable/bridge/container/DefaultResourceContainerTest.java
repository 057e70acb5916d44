/*
 * Registers two JavaScript registers on one container, makes one of them return null paths, and
 * refreshes while listening for RESOURCE_UPDATED. After the refresh the emptied register has no
 * resources and the other keeps its path. A single update event names the container's type.
 */
package com.fr.stable.bridge.container;

import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.stable.bridge.event.StableCustomerRegister;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Script and style registers of a resource container, rebuilt on refresh as StableFactory does
 * when plugins change.
 */
public class DefaultResourceContainerTest {

    @Test
    public void refreshSkipsARegisterThatNoLongerHasPaths() {
        DefaultResourceContainer container = new DefaultResourceContainer(ResourceType.JavaScriptFile);
        // An array so that the anonymous register reads the current value on each filePaths call;
        // setting it to null before refresh stands for a plugin whose paths are gone.
        final String[][] pluginPaths = {{"/plugin/a.js"}};
        container.register(this, new ResourceRegister("plugin.js") {
            @Override
            public String[] filePaths() {
                return pluginPaths[0];
            }
        });
        container.register(this, new ResourceRegister("core.js") {
            @Override
            public String[] filePaths() {
                return new String[]{"/core/b.js"};
            }
        });
        final List<ResourceType> updated = new ArrayList<ResourceType>();
        Listener<ResourceType> listener = new Listener<ResourceType>() {
            @Override
            public void on(Event event, ResourceType param) {
                updated.add(param);
            }
        };
        EventDispatcher.listen(StableCustomerRegister.RESOURCE_UPDATED, listener);
        try {
            pluginPaths[0] = null;
            container.refresh();
        } finally {
            // Stopped in finally so the listener does not stay registered when an assertion or
            // refresh fails.
            EventDispatcher.stopListen(listener);
        }
        assertArrayEquals(new String[]{"/core/b.js"}, container.getResourceByCategory("core.js"));
        assertEquals(0, container.getResourceByCategory("plugin.js").length);
        assertEquals(1, updated.size());
        assertEquals(ResourceType.JavaScriptFile, updated.get(0));
    }
}
