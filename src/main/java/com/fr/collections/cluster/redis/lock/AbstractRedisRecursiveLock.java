/*
 * Recursive lock base that keeps its parent's tree-wide key naming and leaves the acquire step to
 * each subclass, which must implement doTryAcquire with its own script.
 */
package com.fr.collections.cluster.redis.lock;

import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.store.impl.accessor.FineStorePool;

import java.util.concurrent.TimeUnit;

public abstract class AbstractRedisRecursiveLock extends AbstractRecursiveLock {

    public AbstractRedisRecursiveLock(String name, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(name, collectionsClient, pool);
    }

    @Override
    protected abstract Long doTryAcquire(long leaseTime, TimeUnit unit, long threadId);
}
