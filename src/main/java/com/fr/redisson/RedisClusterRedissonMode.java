package com.fr.redisson;

import com.fr.api.redisson.RedissonMode;
import com.fr.stable.StringUtils;
import com.fr.store.StateServerConfig;
import com.fr.store.impl.redis.HostAndPort;
import com.fr.store.impl.redis.RedisClusterConfig;
import com.fr.third.org.redisson.config.ClusterServersConfig;
import com.fr.third.org.redisson.config.Config;

/**
 * Redis 集群的 Redisson 配置，取自状态服务器的 Redis 集群配置
 * A node password is used when the cluster has none of its own; the cluster password wins.
 */
public class RedisClusterRedissonMode implements RedissonMode {

    private static final String TYPE = "redis_cluster";

    private static final String ADDRESS_PREFIX = "redis://";

    private static final int MIN_IDLE = 10;

    @Override
    public Config applyConfig() {
        RedisClusterConfig clusterConfig = RedisClusterConfig.getInstance();
        Config config = new Config();
        ClusterServersConfig servers = config.useClusterServers();
        String password = "";
        for (HostAndPort node : clusterConfig.getNodes()) {
            servers.addNodeAddress(ADDRESS_PREFIX + node.getHost() + ":" + node.getPort());
            if (StringUtils.isNotEmpty(node.getPassword())) {
                // A later node overwrites an earlier one, so node passwords empty, a and b leave
                // b.
                password = node.getPassword();
            }
        }
        if (StringUtils.isNotEmpty(clusterConfig.getPassword())) {
            password = clusterConfig.getPassword();
        }
        // When neither the nodes nor the cluster give a password, none is set on the servers.
        if (StringUtils.isNotEmpty(password)) {
            servers.setPassword(password);
        }
        // Clamped to at least one connection, so a max of 0 gives pools of 1 with a minimum idle
        // of 1, and a max of 50 gives pools of 50 with 10 idle.
        int poolSize = Math.max(1, clusterConfig.getMaxConnection());
        servers.setMasterConnectionPoolSize(poolSize);
        servers.setSlaveConnectionPoolSize(poolSize);
        servers.setMasterConnectionMinimumIdleSize(Math.min(MIN_IDLE, poolSize));
        servers.setSlaveConnectionMinimumIdleSize(Math.min(MIN_IDLE, poolSize));
        return config;
    }

    @Override
    public boolean accept() {
        return TYPE.equals(StateServerConfig.getInstance().getType());
    }
}
