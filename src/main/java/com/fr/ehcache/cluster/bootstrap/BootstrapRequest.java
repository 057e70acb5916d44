/*
 * Immutable pair of the requesting node's JGroups address and the name of the cache it wants
 * filled; toString shows both for logging.
 */
package com.fr.ehcache.cluster.bootstrap;

import com.fr.third.jgroups.Address;

/**
 * 一个节点对某个缓存的启动同步请求
 */
public class BootstrapRequest {

    private final Address requester;

    private final String cacheName;

    public BootstrapRequest(Address requester, String cacheName) {
        this.requester = requester;
        this.cacheName = cacheName;
    }

    /**
     * @return 请求方地址，回复发往这里
     */
    public Address getRequester() {
        return requester;
    }

    public String getCacheName() {
        return cacheName;
    }

    @Override
    public String toString() {
        return "BootstrapRequest{requester=" + requester + ", cache=" + cacheName + "}";
    }
}
