/*
 * Declares the four cache and architecture operations that AssistTicket wraps in an RPC proxy.
 * Each is marked @BroadCast for the annotation-based invocation filter that the proxy is built
 * with.
 */
package com.fr.io.base.rpc;

import com.fr.cluster.rpc.proxy.filter.BroadCast;
import com.fr.io.cache.config.CacheMode;
import com.fr.io.cache.ehcache.element.ResourceElementKey;

public interface ResourceAssistProvider {

    @BroadCast
    void refreshCache() throws Exception;

    @BroadCast
    void invalidate(ResourceElementKey key) throws Exception;

    @BroadCast
    void setCacheMode(CacheMode mode) throws Exception;

    @BroadCast
    void setCalibrationNode(String calibrationNode) throws Exception;
}
