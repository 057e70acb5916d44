/*
 * Provides the in-process fallback of the state service: a memory lock, a memory store, a
 * standalone collections client and config, and the standalone detector. It needs no connection
 * settings. It also picks up every remote workspace, whatever type is configured, so it acts as
 * the default when the Redis components decline.
 */
package com.fr.store.fun.impl;

import com.fr.collections.api.FineCollectionClient;
import com.fr.collections.config.CollectionsConfig;
import com.fr.collections.standalone.client.StandaloneCollectionsClient;
import com.fr.collections.standalone.client.StandaloneCollectionsConfig;
import com.fr.stable.fun.impl.AbstractStateServiceComponent;
import com.fr.store.Lock;
import com.fr.store.Store;
import com.fr.store.detector.Detector;
import com.fr.store.detector.impl.StandaloneDetector;
import com.fr.store.impl.MemoryLock;
import com.fr.store.impl.MemoryStore;
import com.fr.third.socketio.store.StoreFactory;
import com.fr.workspace.WorkContext;

public class StandaloneStateServiceComponent extends AbstractStateServiceComponent {
    public static final String TYPE = "standalone";

    @Override
    public boolean accept(String type) {
        // The OR makes this match either the explicit "standalone" type or any non-local
        // workspace. A remote workspace configured as "redis" therefore still gets in-memory
        // components.
        return TYPE.equals(type) || !WorkContext.getCurrent().isLocal();
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public Lock getLock() {
        return new MemoryLock();
    }

    @Override
    public Store getStore() {
        // No prefix or expiry setting is read here, unlike the Redis stores.
        return new MemoryStore();
    }

    @Override
    public FineCollectionClient getCollectionsClient() {
        return new StandaloneCollectionsClient();
    }

    @Override
    public Detector getDetector() {
        return StandaloneDetector.getInstance();
    }

    @Override
    public StoreFactory getStoreFactory() {
        // This mode builds no Redisson-backed factory, so callers receive null.
        return null;
    }

    @Override
    public CollectionsConfig getCollectionsConfig() {
        return new StandaloneCollectionsConfig();
    }

    @Override
    public void init() {

    }

    @Override
    public void destroy() {

    }
}
