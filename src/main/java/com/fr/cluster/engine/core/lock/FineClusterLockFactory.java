/*
 * Creates JGroups-backed cluster locks from one LockService bound to the given channel. The
 * constructor registers a listener for merge-view events that unlocks every lock the service
 * holds. clear unlocks them and removes that listener, so after clear a view merge no longer
 * releases this factory's locks.
 */
package com.fr.cluster.engine.core.lock;

import com.fr.cluster.core.ClusterMergeView;
import com.fr.cluster.core.event.ClusterViewEvent;
import com.fr.cluster.lock.ClusterLock;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.third.jgroups.JChannel;
import com.fr.third.jgroups.blocks.locking.LockService;

/**
 * Fine集群锁工厂
 */
public class FineClusterLockFactory extends AbstractLockFactory {

    private final LockService lockService;

    private final Listener<ClusterMergeView> listener;

    public FineClusterLockFactory(JChannel channel) {
        assert channel != null;
        this.lockService = new LockService(channel);
        // The listener is kept in a field so that clear can pass the same instance to stopListen.
        this.listener = new Listener<ClusterMergeView>() {
            @Override
            public void on(Event event, ClusterMergeView clusterMergeView) {
                FineLoggerFactory.getLogger().info("[Cluster] merger view trigger unlock all.");
                lockService.unlockAll();
            }
        };
        EventDispatcher.listen(ClusterViewEvent.MERGE_VIEW, listener);
    }

    @Override
    public ClusterLock get(String name) {
        assert StringUtils.isNotBlank(name);
        // Each call returns a new wrapper object, even for a name that was asked for before.
        return new FineClusterLock(lockService.getLock(name));
    }

    @Override
    public void clear() {
        FineLoggerFactory.getLogger().info("[Cluster] unlock all lock.");
        lockService.unlockAll();
        EventDispatcher.stopListen(listener);
    }

    @Override
    public String dump() {
        return lockService.printLocks();
    }

    @Override
    public void releaseLocks() {
        // Unlike clear, this leaves the merge-view listener registered.
        lockService.unlockAll();
    }
}
