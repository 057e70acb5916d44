/*
 * Builds a single-server Redisson config from the state server's Redis settings, and is chosen
 * when the state server type is redis. It sets the address, database index, pool sizes and an
 * optional password.
 */
package com.fr.redisson;

import com.fr.api.redisson.RedissonMode;
import com.fr.stable.StringUtils;
import com.fr.store.StateServerConfig;
import com.fr.store.impl.redis.RedisConfig;
import com.fr.third.org.redisson.config.Config;
import com.fr.third.org.redisson.config.SingleServerConfig;

/**
 * 单机 Redis 的 Redisson 配置，取自状态服务器的 Redis 配置
 */
public class RedisRedissonMode implements RedissonMode {

    private static final String TYPE = "redis";

    private static final String ADDRESS_PREFIX = "redis://";

    private static final int MIN_IDLE = 10;

    @Override
    public Config applyConfig() {
        RedisConfig redisConfig = RedisConfig.getInstance();
        Config config = new Config();
        SingleServerConfig server = config.useSingleServer()
                .setAddress(ADDRESS_PREFIX + redisConfig.getHost() + ":" + redisConfig.getPort())
                .setDatabase(redisConfig.getDatabase());
        // Clamped to at least 1; the minimum idle is capped at 10 and never exceeds the pool, so a
        // max of 4 gives a pool of 4 with 4 idle.
        int poolSize = Math.max(1, redisConfig.getMaxConnection());
        server.setConnectionPoolSize(poolSize);
        server.setConnectionMinimumIdleSize(Math.min(MIN_IDLE, poolSize));
        String password = redisConfig.getPassword();
        // An empty password is not set on the server.
        if (StringUtils.isNotEmpty(password)) {
            server.setPassword(password);
        }
        return config;
    }

    @Override
    public boolean accept() {
        return TYPE.equals(StateServerConfig.getInstance().getType());
    }
}
