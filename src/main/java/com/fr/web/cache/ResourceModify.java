/*
 * Tracks when resources last changed and shares that time across cluster nodes through the state
 * hub service named "ResourceModify". update stamps the current time locally and publishes it when
 * the hub is ready. When a node connects, a listener reads the stored time back into the local
 * field. getLastModifyTime returns the local value, which is -1 until either of these happens.
 */
package com.fr.web.cache;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.event.ClusterViewEvent;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.log.FineLoggerFactory;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;

public class ResourceModify {

    private static final String RESOURCE_MODIFY = "ResourceModify";

    public static final ResourceModify instance = new ResourceModify();

    public static ResourceModify getInstance() {
        return instance;
    }

    /**
     * -1 means no update has been seen on this node.
     */
    private long lastModifyTime = -1;

    private ResourceModify() {
        // Registered once, when the static instance is constructed.
        EventDispatcher.listen(ClusterViewEvent.NODE_CONNECTED, new Listener<ClusterNode>() {
            @Override
            public void on(Event event, ClusterNode o) {
                StateHubService service = StateHubManager.applyForService(RESOURCE_MODIFY);
                try {
                    Long time = (Long)service.get("lastModifyTime");
                    // A missing key leaves the local value unchanged.
                    if (time != null) {
                        lastModifyTime = time;
                    }
                } catch (Exception e) {
                    // A read failure is logged and the local value is kept.
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        });
    }

    public long update() {
        long time = System.currentTimeMillis();
        // When the hub is not ready, only the local value changes and other nodes do not receive
        // it.
        if (StateHubManager.isReady()) {
            StateHubService service = StateHubManager.applyForService(RESOURCE_MODIFY);
            try {
                service.put("lastModifyTime", time);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        // Set even if the put above failed, so this node still sees the new time.
        lastModifyTime = time;
        return time;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }
}
