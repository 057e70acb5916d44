/*
 * Value type for one cluster address, equal and hashed by host and port together (a null host is
 * allowed), and printed as host:port.
 */
package com.fr.collections.config.redis;

/**
 * Redis 集群的一个节点
 */
public class RedisClusterNode {

    private String host;

    private int port;

    public RedisClusterNode() {

    }

    public RedisClusterNode(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Both fields are mutable, so changing the host or port of a node already used in a hash set
     * or as a map key breaks its lookup.
     */
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RedisClusterNode)) {
            return false;
        }
        RedisClusterNode that = (RedisClusterNode) o;
        return port == that.port && (host == null ? that.host == null : host.equals(that.host));
    }

    @Override
    public int hashCode() {
        return 31 * (host == null ? 0 : host.hashCode()) + port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
