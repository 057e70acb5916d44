/*
 * Client for a remote workspace: it wraps a channel in a proxy pool, takes a heartbeat proxy from
 * that pool and starts beating at once on its own single thread. Failed beats are counted, and the
 * counter's listener fires LostConnect for the current WorkContext. close tells the server through
 * the heartbeat, then stops the scheduler and the pool.
 */
package com.fr.workspace.engine.client;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.cluster.engine.assist.Counter;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.ListenerAdaptor;
import com.fr.log.FineLoggerFactory;
import com.fr.workspace.WorkContext;
import com.fr.workspace.WorkspaceEvent;
import com.fr.workspace.connect.WorkspaceClient;
import com.fr.workspace.connect.WorkspaceConnection;
import com.fr.workspace.engine.channel.WorkspaceChannel;
import com.fr.workspace.engine.client.heartbeart.WorkspaceHeartbeat;
import com.fr.workspace.engine.rpc.WorkspaceProxyPool;
import com.fr.workspace.pool.WorkObjectPool;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Description: workspace client
 */
class FineWorkspaceClient implements WorkspaceClient {

    private final WorkspaceProxyPool pool;
    private final WorkspaceConnection connection;
    private final WorkspaceHeartbeat heartbeat;
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("FineWorkspaceClient"));

    FineWorkspaceClient(WorkspaceChannel channel) {
        // Checked only when assertions are enabled; otherwise a null channel fails by the
        // getConnection call at the latest.
        assert channel != null;
        this.pool = new WorkspaceProxyPool(channel);
        this.connection = channel.getConnection();
        this.heartbeat = getPool().get(WorkspaceHeartbeat.class);
        startHeartBeat();
    }

    private void startHeartBeat() {
        // The interval is used as milliseconds by the schedule below, and the first beat runs with
        // no delay.
        final int interval = heartbeat.getInterval();
        final Counter lossCounter = Counter.on(3, new ListenerAdaptor(){
            @Override
            protected void on(Event event) {
                EventDispatcher.fire(WorkspaceEvent.LostConnect, WorkContext.getCurrent());
            }
        });
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Catching here keeps the periodic task alive, since the scheduler does not run a
                // task again after it throws; a successful beat resets the loss count.
                try {
                    heartbeat.beat(connection);
                    lossCounter.reset();
                } catch (Exception e) {
                      lossCounter.count();
                }
            }
        }, 0, interval, TimeUnit.MILLISECONDS);
    }

    @Override
    public WorkObjectPool getPool() {
        return pool;
    }

    @Override
    public WorkspaceConnection getConnection() {
        return connection;
    }

    @Override
    public void close() {
        // The scheduler and pool are still stopped in finally when the heartbeat close fails.
        try {
            heartbeat.close(connection);
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            scheduler.shutdown();
            pool.close();
        }
    }
}
