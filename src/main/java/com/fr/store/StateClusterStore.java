package com.fr.store;

/**
 * Redis 集群上的状态存储
 * Same layout as {@link StateStore}; the commands go through the cluster store of the shared pool,
 * which runs a transaction's commands one by one because a cluster has no multi-key transaction.
 */
public class StateClusterStore extends StateStore {

    public StateClusterStore(String tableNamePrefix, int expireRemoveInterval) {
        super(tableNamePrefix, expireRemoveInterval);
    }
}
