/*
 * Follows the same flow as BaseInvokerFilter but sends through the client's checked send and cast
 * calls. Exceptions are still converted into error results by the inherited wrap helpers, and the
 * result hooks are inherited unchanged.
 */
package com.fr.cluster.engine.rpc.base;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.message.ClusterClient;
import com.fr.log.FineLoggerFactory;
import com.fr.rpc.Invocation;
import com.fr.rpc.Result;

import java.util.Map;

/**
 * This class is safe filter
 */
public class SafeInvokerFilter extends BaseInvokerFilter {


    public SafeInvokerFilter() {

    }

    @Override
    public Result invoke(ClusterClient<Invocation, Result> client, final ClusterNode me, final Invocation invocation) {
        try {


            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Cluster] Cluster RPC invocation : {}.", invocation);
            }


            // Only the client call differs from the base method; the logging and error wrapping
            // are the same.
            return client.sendWithCheck(me, invocation);

        } catch (Exception e) {

            return wrapConnectionError(e);
        }
    }

    @Override
    public Map<ClusterNode, Result> invokeAll(ClusterClient<Invocation, Result> client, Invocation invocation) {
        try {

            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Cluster] Cluster RPC invocation : {}.", invocation);
            }

            return client.castWithCheck(invocation);
        } catch (Exception e) {

            // On failure, callers get a single entry for the current node.
            return wrapConnectionErrorMap(e);
        }
    }


}
