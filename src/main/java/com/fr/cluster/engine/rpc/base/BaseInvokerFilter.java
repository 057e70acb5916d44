/*
 * Default InvokerFilter: it forwards a single-node or cluster-wide invocation to the ClusterClient
 * through its unchecked send and cast calls. Any exception thrown along the way becomes a
 * FineResult carrying that exception, so it does not propagate to the caller. Its post-invocation
 * hooks return the result unchanged, so a subclass can override the sending step or the result
 * step on its own. The protected wrap helpers are shared with such subclasses.
 */
package com.fr.cluster.engine.rpc.base;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.member.ClusterMemberModule;
import com.fr.cluster.message.ClusterClient;
import com.fr.cluster.rpc.base.InvokerFilter;
import com.fr.log.FineLoggerFactory;
import com.fr.rpc.FineResult;
import com.fr.rpc.Invocation;
import com.fr.rpc.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is for cluster invoker
 */
public class BaseInvokerFilter implements InvokerFilter {

    /**
     * Sized for the single entry that wrapConnectionErrorMap puts.
     */
    private final static int INITIAL_CAPACITY = 1;


    @Override
    public Result invoke(ClusterClient<Invocation, Result> client, ClusterNode me, Invocation invocation) {
        try {

            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Cluster] Cluster RPC invocation : {}.", invocation);
            }

            // Exceptions thrown by the send are caught below, so callers always receive a Result
            // rather than an exception.
            return client.sendWithoutCheck(me, invocation);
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

            return client.castWithoutCheck(invocation);
        } catch (Exception e) {

            // The error map holds one entry, keyed by the current node, so callers iterating per
            // node still see the failure.
            return wrapConnectionErrorMap(e);
        }
    }

    protected Result wrapConnectionError(Exception e) {
        FineResult fineResult = new FineResult();
        fineResult.setException(e);
        return fineResult;
    }

    protected Map<ClusterNode, Result> wrapConnectionErrorMap(Exception e) {
        Map<ClusterNode, Result> result = new HashMap<ClusterNode, Result>(INITIAL_CAPACITY);
        result.put(ClusterMemberModule.getClusterView().getCurrent(), wrapConnectionError(e));
        return result;
    }

    @Override
    public Result onInvoke(ClusterNode me, Invocation invocation, Result result) {
        return result;
    }

    @Override
    public Map<ClusterNode, Result> onInvokeAll(Invocation invocation, Map<ClusterNode, Result> all) {
        return all;
    }
}
