/*
 * Tracks live workspace connections by heartbeat. beat stores the current time for a connection id
 * in a shared state hub and remembers the connection. A background task started by start regularly
 * closes any remembered connection whose last beat is missing or too old. beat and close both run
 * under one lock and fire events, so listeners see HEARTBEAT on every beat, CONNECTED when no beat
 * time was stored yet, and DISCONNECTED on close. start must run before beat or close, because it
 * creates the hub, scheduler and lock they use.
 */
package com.fr.workspace.engine.client.heartbeart;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.lock.ClusterLock;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;
import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.server.WorkspaceServerEvent;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FineWorkspaceHeartbeat implements WorkspaceHeartbeat {

    /**
     * Heartbeat period in milliseconds, reported through getInterval. The sweep runs every two
     * periods, and a beat counts as overdue after three.
     */
    private static final int INTERVAL = 30000;

    /**
     * Copy-on-write set, so the sweep can iterate while beat and close add or remove connections
     * from other threads.
     */
    private final Set<WorkspaceConnection> currentConnections = new CopyOnWriteArraySet<>();

    private StateHubService beatHub;

    private ScheduledExecutorService scheduler;

    private ClusterLock clusterLock;

    @Override
    public void start() {
        beatHub = StateHubManager.applyForService(FineWorkspaceHeartbeat.class.getName());
        scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("FineWorkspaceHeartbeat"));
        // A lock obtained for this class and shared by beat and close, so the hub read-then-put
        // and the delete do not interleave.
        clusterLock = ClusterBridge.getLockFactory().get(getClass());
        // 最少3个心跳间隔后删除
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Timing example: a beat made 10 s before a sweep is 70000 ms old at the next
                // sweep, which is not over 90000. It is 130000 ms old at the sweep after that, so
                // it is closed then.
                for (WorkspaceConnection connection : currentConnections) {
                    // A failure for one connection is logged and the loop goes on with the rest.
                    try {
                        if (suspectDisconnected(beatHub.get(connection.getId()))) {
                            close(connection);
                        }
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                }
            }

            private boolean suspectDisconnected(Long beatTime) {
                // A connection with no stored beat time is closed, just like one whose time is
                // overdue.
                return beatTime == null || isOverdue(beatTime);
            }

            private boolean isOverdue(long beatTime) {
                return System.currentTimeMillis() - beatTime > INTERVAL * 3;
            }
        }, 2 * INTERVAL, 2 * INTERVAL, TimeUnit.MILLISECONDS);
    }

    @Override
    public void stop() {
        beatHub = null;
        // shutdown lets a running sweep finish but starts no further runs.
        scheduler.shutdown();
        currentConnections.clear();
    }

    @Override
    public int getInterval() {
        return INTERVAL;
    }

    @Override
    public void beat(WorkspaceConnection connection) {
        clusterLock.lock();
        try {
            FineLoggerFactory.getLogger().debug("Received workspace heartbeat from {}.", connection);
            EventDispatcher.fire(WorkspaceServerEvent.HEARTBEAT, connection);
            // The hub is read before the put, so CONNECTED fires only when no beat time was stored
            // for this id.
            if (beatHub.get(connection.getId()) == null) {
                EventDispatcher.fire(WorkspaceServerEvent.CONNECTED, connection);
            }
            beatHub.put(connection.getId(), System.currentTimeMillis());
            // Repeat beats from the same connection keep a single entry, since this is a set.
            currentConnections.add(connection);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            clusterLock.unlock();
        }
    }

    @Override
    public void close(WorkspaceConnection connection) {
        clusterLock.lock();
        try {
            FineLoggerFactory.getLogger().debug("Close workspace connection {}.", connection);
            EventDispatcher.fire(WorkspaceServerEvent.DISCONNECTED, connection);
            // Once the entry is deleted, a later beat from the same id fires CONNECTED again.
            beatHub.delete(connection.getId());
            currentConnections.remove(connection);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            clusterLock.unlock();
        }
    }
}
