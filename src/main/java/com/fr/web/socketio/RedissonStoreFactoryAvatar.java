/*
 * Socket.io store factory over a Redisson client. Its shutdown does nothing once the client is
 * already shut down or shutting down, and an exception thrown during shutdown is logged rather
 * than rethrown.
 */
package com.fr.web.socketio;

import com.fr.log.FineLoggerFactory;
import com.fr.third.org.redisson.api.RedissonClient;
import com.fr.third.socketio.store.RedissonStoreFactory;

/**
 * 以一个redisson客户端同时做存储、发布和订阅的socket.io存储工厂.
 * 客户端由工厂独占, 关闭工厂时一并关闭, 重复关闭无影响
 */
public class RedissonStoreFactoryAvatar extends RedissonStoreFactory {

    private final RedissonClient client;

    public RedissonStoreFactoryAvatar(RedissonClient client) {
        super(client);
        this.client = client;
    }

    @Override
    public void shutdown() {
        if (client.isShutdown() || client.isShuttingDown()) {
            return;
        }
        try {
            super.shutdown();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
