package com.fr.store;

import com.fr.collections.config.redis.RedisClusterCollectionConfig;
import com.fr.store.fun.impl.RedisClusterStateServiceComponent;
import com.fr.store.impl.accessor.FineStorePool;
import com.fr.store.impl.accessor.api.FineStoreWrapper;
import com.fr.store.impl.accessor.api.impl.FineJedisClusterPool;

/**
 * Redis 集群上的状态存储
 * Same layout as {@link StateStore}; the commands go through the cluster store of the shared pool,
 * which runs a transaction's commands one by one because a cluster has no multi-key transaction.
 */
public class StateClusterStore extends StateStore {

    public StateClusterStore(String tableNamePrefix, int expireRemoveInterval) {
        super(tableNamePrefix, expireRemoveInterval);
    }

    /**
     * 刷新状态服务的Redis集群连接池的配置
     */
    @Override
    public void refresh() {
        // The cast needs this component's config to be a cluster config. The refreshed wrapper
        // becomes the real client of the shared pool, so every user of FineStorePool switches with
        // it.
        FineStoreWrapper fineStoreWrapper = FineJedisClusterPool.getPool().refresh((RedisClusterCollectionConfig) new RedisClusterStateServiceComponent().getCollectionsConfig());
        FineStorePool.getInstance().setRealClient(fineStoreWrapper);
    }
}
