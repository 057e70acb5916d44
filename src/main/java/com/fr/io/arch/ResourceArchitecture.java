/*
 * Resource architecture whose modification monitor depends on the watched flag. When watched it
 * uses a ResourceWatcher; otherwise it uses a ManualModificationMonitor over the base class's
 * observers, each given a listener that invalidates cache entries for changed or deleted files.
 * The one-argument constructor picks the manual form.
 */
package com.fr.io.arch;

import com.fr.io.SyncModuleContext;
import com.fr.io.base.arch.BaseResourceArchitecture;
import com.fr.io.base.arch.ModificationMonitorProvider;
import com.fr.io.base.watch.ResourceWatcher;
import com.fr.io.cache.ehcache.element.ResourceElementKey;
import com.fr.io.monitor.BaseResourceAlterationListener;
import com.fr.io.monitor.ResourceAlterationListener;
import com.fr.io.monitor.ResourceAlterationObserver;
import com.fr.io.repository.ResourceRepository;

import java.util.List;

/**
 * 工程资源管理器
 */
public class ResourceArchitecture extends BaseResourceArchitecture {

    private static final long serialVersionUID = 4599058873426392222L;

    private final transient ModificationMonitorProvider monitor;

    public ResourceArchitecture(ResourceRepository repository) {
        this(repository, false);
    }

    public ResourceArchitecture(ResourceRepository repository, boolean watched) {
        super(repository, watched);
        if (watched) {
            monitor = new ResourceWatcher(this);
        } else {
            // One listener instance is shared by all observers and stays attached, so every scan
            // of these observers invalidates cache entries, not only the counted scans of the
            // monitor.
            final ResourceAlterationListener listener = new ManualModificationListener();
            List<ResourceAlterationObserver> observers = super.getObservers();
            for (ResourceAlterationObserver observer : observers) {
                observer.addListener(listener);
            }
            monitor = new ManualModificationMonitor(observers.toArray(new ResourceAlterationObserver[0]));
        }
    }

    @Override
    public ModificationMonitorProvider getMonitor() {
        return this.monitor;
    }

    /**
     * Only changes and deletions are handled here; each turns the file path into a cache key and
     * invalidates that entry.
     */
    private static class ManualModificationListener extends BaseResourceAlterationListener {

        @Override
        public void onFileChange(String path) {
            invalidate(ResourceElementKey.createFromKey(path));
        }

        @Override
        public void onFileDelete(String path) {
            invalidate(ResourceElementKey.createFromKey(path));
        }

        private void invalidate(ResourceElementKey key) {
            // SyncModuleContext.getCacheContext returns whatever the cache layer exposes, which
            // may be null, so the invalidation is skipped in that case.
            if (SyncModuleContext.getCacheContext() != null) {
                SyncModuleContext.getCacheContext().invalidateCache(key, false);
            }
        }
    }
}
