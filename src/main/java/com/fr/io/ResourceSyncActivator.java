/*
 * Builds the resource sync module and keeps it in step with the active repository and cluster
 * membership. start creates a one-thread executor and runs the first build there under a cluster
 * lock. It then subscribes to repository switches and cluster view events. A repository switch
 * destroys the module before the change and rebuilds it afterwards. Cluster events may request a
 * bootstrap sync, but only once the build has completed. stop unsubscribes first, then destroys
 * the module and halts the executor.
 */
package com.fr.io;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterMergeView;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.event.ClusterViewEvent;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketKey;
import com.fr.cluster.lock.ClusterLock;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.io.base.layer.ComponentsLauncher;
import com.fr.io.base.listener.BaseRepositoryEventListener;
import com.fr.io.base.listener.RepositoryEventListener;
import com.fr.io.base.rpc.AssistTicket;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.sync.cluster.ResourceSyncHelper;
import com.fr.io.sync.config.ResourceSyncConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResourceSyncActivator extends Activator implements Prepare {

    /**
     * Created in start before startInternal needs it; with one thread, builds run one at a time in
     * submission order.
     */
    private ExecutorService service;

    private final RepositoryEventListener repoSwitchListener = new BaseRepositoryEventListener() {

        /**
         * 仓库是否来自分布式共享仓库变成本地仓库
         */
        private boolean fromShared = false;

        @Override
        public void beforeSwitched() {
            // The shared flag is captured before the switch because afterSwitched compares it with
            // the new configuration.
            fromShared = ResourceModuleContext.getConfig().isRepoShared();
            ResourceSyncActivator.this.stopInternal();
        }

        @Override
        public void afterSwitched() {
            if (switchFromSharedToLocal()) {
                // 集群分布式资源仓库切成本地仓库 需要重启才能重新启动分布式流程
                FineLoggerFactory.getLogger().warn("[Resource] Switched from cluster shared repo to local, please restart cluster.");
            }
            // The module is rebuilt even after the warning; the warning only signals that cluster
            // sharing needs a restart.
            ResourceSyncActivator.this.startInternal();
        }

        private boolean switchFromSharedToLocal() {
            return this.fromShared && !ResourceModuleContext.getConfig().isRepoShared();
        }
    };

    private final Listener<ClusterMergeView> mergeViewListener = new Listener<ClusterMergeView>() {
        @Override
        public void on(Event event, ClusterMergeView mergeView) {
            // Handled only on nodes other than the calibration node.
            if (!ResourceSyncConfig.getInstance().getCalibrationNode().equals(MachineMarker.currentID())) {
                if (SyncModuleContext.isBuildCompleted()) {
                    ResourceSyncHelper.reqBootstrapSync();
                }
            }
        }
    };

    private final Listener<ClusterNode> nodeJoinListener = new Listener<ClusterNode>() {
        @Override
        public void on(Event event, ClusterNode node) {
            // Handled only when the node that joined is the calibration node.
            if (ResourceSyncConfig.getInstance().getCalibrationNode().equals(node.getID())) {
                if (SyncModuleContext.isBuildCompleted()) {
                    ResourceSyncHelper.reqBootstrapSync();
                }
            }
        }
    };


    @Override
    public void start() {
        // Must exist before startInternal, which submits the build to it.
        this.service = Executors.newSingleThreadExecutor(new NamedThreadFactory(ResourceSyncActivator.class.getSimpleName()));
        this.startInternal();
        // Listeners are attached only after the first startInternal returns.
        this.startListenEvents();
    }

    @Override
    public void stop() {
        // Listeners are removed first so that no switch event can start a rebuild during teardown.
        this.stopListenEvents();
        this.stopInternal();
        // 立刻关闭
        this.service.shutdownNow();
        ComponentsLauncher.terminate();
    }

    @Override
    public void prepare() {
        addMutable(ClusterTicketKey.KEY, new ClusterTicket[]{AssistTicket.getInstance()});
    }

    /**
     * The latch starts at 1. For a shared repository it is counted down at once, so the caller
     * does not wait and the build finishes in the background. Otherwise the caller blocks until
     * the task's finally block counts it down, whether the build succeeds or throws.
     */
    private void startInternal() {
        final CountDownLatch completion = new CountDownLatch(1);
        if (ResourceModuleContext.getConfig().isRepoShared()) {
            // 共享仓库在后台构建, 不需要等待构建结束
            FineLoggerFactory.getLogger().info("[Resource] Cache or Sync-mechanism will be built at background.");
            completion.countDown();
        }
        // 在后台线程中持有集群锁构建同步模块
        service.submit(new Runnable() {
            @Override
            public void run() {
                // The lock is taken for this class through the cluster lock factory, so builds are
                // serialized across nodes that use the same lock.
                final ClusterLock lock = ClusterBridge.getLockFactory().get(ResourceSyncActivator.class);
                try {
                    lock.lock();
                    SyncModuleContext.build();
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                } finally {
                    lock.unlock();
                    completion.countDown();
                }
            }
        });
        try {
            completion.await();
        } catch (InterruptedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Called both from stop and before every repository switch.
     */
    private void stopInternal() {
        SyncModuleContext.destroy();
    }

    private void startListenEvents() {
        ResourceModuleContext.addListener(this.repoSwitchListener);
        listenEvent(ClusterViewEvent.NODE_JOINED, this.nodeJoinListener);
        listenEvent(ClusterViewEvent.MERGE_VIEW, this.mergeViewListener);
    }

    private void stopListenEvents() {
        EventDispatcher.stopListen(this.nodeJoinListener);
        EventDispatcher.stopListen(this.mergeViewListener);
        ResourceModuleContext.removeListener(this.repoSwitchListener);
    }
}
