/*
 * Holds the Redis cluster collection settings as one lazily created shared instance. Its type is
 * reported as "redis_cluster", and its node list stays null until setNodes is called.
 */
package com.fr.collections.config.redis;

import java.util.List;

/**
 * the config in cluster.
 *
 */
public class RedisClusterCollectionConfig extends RedisCollectionConfig {
    public static final String TYPE = "redis_cluster";

    private List<RedisClusterNode> nodes;

    private RedisClusterCollectionConfig() {

    }

    /**
     * Marked volatile so that a thread passing the unsynchronized first null check sees the
     * instance only after it is fully constructed inside the synchronized block.
     */
    private static volatile RedisClusterCollectionConfig INSTANCE = null;

    public static RedisClusterCollectionConfig getInstance() {
        if (INSTANCE == null) {
            synchronized (RedisClusterCollectionConfig.class) {
                if (INSTANCE == null) {
                    // Created at most once; later calls return this same object, so node settings
                    // set through one caller are seen by all.
                    INSTANCE = new RedisClusterCollectionConfig();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    public List<RedisClusterNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<RedisClusterNode> nodes) {
        this.nodes = nodes;
    }



}
