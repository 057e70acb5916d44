/*
 * Lists server type identifiers, each bound to a lowercase string such as "redis_cluster".
 * fromString matches that string exactly and case-sensitively; an unknown string, "Redis" or null
 * throws IllegalArgumentException.
 */
package com.fr.detector;

public enum Server {
    /**
     * Redis 类型
     */
    REDIS("redis"),
    /**
     * memcached类型
     */
    MEMCACHED("memcached"),
    /**
     * 模拟的
     */
    MOCK("mock"),
    /**
     * redis集群
     */
    REDIS_CLUSTER("redis_cluster"),
    /**
     * 单机
     */
    STANDALONE("standalone");

    private String type = null;

    Server(String type) {
        this.type = type;
    }

    public static Server fromString(String type) {
        for (Server server : Server.values()) {
            if (server.type.equals(type)) {
                return server;
            }
        }
        throw new IllegalArgumentException("Unknown State Server Type");
    }
}
