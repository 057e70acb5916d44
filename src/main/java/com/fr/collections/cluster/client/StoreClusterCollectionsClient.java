/*
 * A client for configs of type "redis_cluster" whose store flag is enabled, differing from the
 * parent only in handing out cluster locks. Pool, timer, pub/sub and every other factory are
 * inherited unchanged.
 */
package com.fr.collections.cluster.client;

import com.fr.collections.api.FineLock;
import com.fr.collections.cluster.redis.lock.RedisClusterLock;
import com.fr.collections.config.CollectionsConfig;
import com.fr.collections.config.redis.RedisClusterCollectionConfig;
import com.fr.store.impl.accessor.FineStorePool;

public class StoreClusterCollectionsClient extends StoreCollectionsClient {
    @Override
    public boolean accept(CollectionsConfig config) {
        if ("redis_cluster".equals(config.getType())) {
            // A config that reports this type but is not a RedisClusterCollectionConfig makes this
            // cast throw ClassCastException.
            return ((RedisClusterCollectionConfig) config).isRedisEnable();
        }
        return false;
    }

    @Override
    public FineLock getLock(String collectionName) {
        // Uses the inherited per-name lock cache with a second check under the client monitor, so
        // concurrent first callers for one name end up with the same lock; a null name fails
        // inside the concurrent map, since no name check runs here.
        if (!locks.containsKey(collectionName)) {
            synchronized (this) {
                if (!locks.containsKey(collectionName)) {
                    FineStorePool redisClient = getRedisClient(collectionName);
                    RedisClusterLock rLock = new RedisClusterLock(collectionName, this, redisClient);
                    locks.put(collectionName, rLock);
                }
            }
        }
        return locks.get(collectionName);
    }
}
