/*
 * Wires attachment storage into the module lifecycle. start picks a cluster or local store, and
 * registers a local clean job only in local mode. It then chooses a shared or local clean strategy
 * from the repository config, calls the file manager's deleteAllAttachmentFiles, and installs the
 * cache manager provider. stop sets the store, provider and strategy back to null. prepare
 * contributes a cluster clean job under the cluster monitor key.
 */
package com.fr.cache.activator;

import com.fr.cache.AttachmentSource;
import com.fr.cache.StoreSelector;
import com.fr.cache.factory.AttachmentFileManager;
import com.fr.cache.quartz.AttachmentCleanJobHelper;
import com.fr.cache.quartz.ClusterAttachmentCleanJob;
import com.fr.cache.store.ClusterAttachStore;
import com.fr.cache.store.LocalAttachStore;
import com.fr.cache.strategy.LocalCleanStrategy;
import com.fr.cache.strategy.SharedCleanStrategy;
import com.fr.cluster.ClusterBridge;
import com.fr.cluster.engine.assist.monitor.ClusterMonitorKey;
import com.fr.cluster.engine.assist.monitor.ClusterScheduleJob;
import com.fr.data.cache.AttachmentCacheManagerFactory;
import com.fr.data.cache.AttachmentCacheManagerImpl;
import com.fr.io.context.ResourceModuleContext;
import com.fr.module.Activator;
import com.fr.module.extension.Prepare;

public class AttachmentActivator extends Activator implements Prepare {
    @Override
    public void start() {
        if (ClusterBridge.isClusterMode()) {
            StoreSelector.set(ClusterAttachStore.getClusterStore());
        } else {
            StoreSelector.set(LocalAttachStore.getInstance());
            // The local clean job is added only when not in cluster mode; cluster mode instead
            // relies on the job contributed in prepare.
            AttachmentCleanJobHelper.addLocalCleanJob();
        }

        // The strategy follows whether the resource repository is shared, independently of cluster
        // mode, so a non-cluster node on a shared repository still gets the shared strategy.
        if (ResourceModuleContext.getConfig().isRepoShared()) {
            AttachmentSource.setCleanStrategy(SharedCleanStrategy.getStrategy());
        } else {
            AttachmentSource.setCleanStrategy(LocalCleanStrategy.getStrategy());
        }

        AttachmentFileManager.getManager().deleteAllAttachmentFiles();
        AttachmentCacheManagerFactory.setProvider(AttachmentCacheManagerImpl.getInstance());
    }

    @Override
    public void stop() {
        // Resets to null the three values that start sets.
        StoreSelector.set(null);
        AttachmentCacheManagerFactory.setProvider(null);
        AttachmentSource.setCleanStrategy(null);
    }

    @Override
    public void prepare() {
        addMutable(ClusterMonitorKey.KEY, new ClusterScheduleJob[]{ClusterAttachmentCleanJob.build()});
    }
}
