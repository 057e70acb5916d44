/*
 * Contract for bootstrapping caches over a JGroups peer: an implementation is given a cluster
 * name, peer, cache manager and thread count, then handles bootstrap request, response, complete
 * and incomplete messages, reports pending requests, and lets callers wait for bootstrap to finish
 * within a time limit.
 */
package com.fr.ehcache.cluster.bootstrap;

import com.fr.ehcache.cluster.JGroupEventMessage;
import com.fr.ehcache.cluster.peer.JGroupsCachePeer;
import com.fr.third.net.sf.ehcache.CacheManager;

public interface BootstrapManagerProvider {
    void setClusterName(String clusterName);

    void setCachePeer(JGroupsCachePeer peer);

    void setCacheManager(final CacheManager manager);

    boolean waitForCompleteBootstrap(long waitMillis);

    void setBootstrapThreads(final int number);

    boolean isPendingBootstrapRequests();

    void handleBootstrapRequest(final BootstrapRequest request);

    void sendBootstrapResponse(final JGroupEventMessage message);

    void handleBootstrapComplete(final JGroupEventMessage message);

    void handleBootstrapIncomplete(final JGroupEventMessage message);

    void handleBootstrapResponse(final JGroupEventMessage message);

    void dispose();
}
