/*
 * Runs invocations through a ClusterClient, on one node or on all nodes, either synchronously or
 * with a callback handler. The synchronous paths hand the sending to the InvokerFilter and then
 * pass its result through the filter's onInvoke or onInvokeAll hook. The callback paths send
 * directly through the client's send and cast calls and apply the same hooks when the client
 * reports completion. They then call the handler's done for each result and finish once. If
 * sending throws, the handler instead gets one done call with the error wrapped as a result for
 * the current node, followed by finish.
 */
package com.fr.cluster.engine.rpc.base;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.member.ClusterMemberModule;
import com.fr.cluster.message.ClusterClient;
import com.fr.cluster.message.components.MessageCastHandler;
import com.fr.cluster.message.components.MessageResultHandler;
import com.fr.cluster.rpc.base.ClusterInvokeHandler;
import com.fr.cluster.rpc.base.ClusterInvoker;
import com.fr.cluster.rpc.base.InvokerFilter;
import com.fr.log.FineLoggerFactory;
import com.fr.rpc.FineResult;
import com.fr.rpc.Invocation;
import com.fr.rpc.Result;

import java.util.Map;

/**
 * Cluster invoker that sends invocations through a client and passes them through an InvokerFilter.
 */
public class FineClusterInvoker implements ClusterInvoker {

    /**
     * Both fields are fixed at construction and shared by all calls, so one invoker always works
     * through the same client and filter.
     */
    private final ClusterClient<Invocation, Result> CLIENT;
    private final InvokerFilter INVOKERFILTER;

    FineClusterInvoker(ClusterClient<Invocation, Result> client, InvokerFilter invokerFilter) {
        assert client != null;
        assert invokerFilter != null;

        this.CLIENT = client;
        this.INVOKERFILTER = invokerFilter;
    }

    @Override
    public Result invoke(ClusterNode node, Invocation invocation) {
        assert node != null;
        assert invocation != null;

        Result result = INVOKERFILTER.invoke(CLIENT, node, invocation);

        return INVOKERFILTER.onInvoke(node, invocation, result);
    }

    @Override
    public Map<ClusterNode, Result> invokeAll(Invocation invocation) {
        Map<ClusterNode, Result> all = INVOKERFILTER.invokeAll(CLIENT, invocation);

        return INVOKERFILTER.onInvokeAll(invocation, all);
    }

    @Override
    public void invoke(final ClusterNode node, final Invocation invocation, final ClusterInvokeHandler handler) {
        try {

            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Cluster] Cluster RPC invocation : {} , handler : {}.", invocation, handler);
            }

            // Handler calls happen inside this callback, whenever the client invokes it.
            CLIENT.send(node, invocation, new MessageResultHandler<Result>() {
                @Override
                public void done(Result result) {
                    // The filter's onInvoke applies here, but its invoke step is bypassed, so
                    // overrides of invoke do not affect callback calls.
                    Result filteredResult = INVOKERFILTER.onInvoke(node, invocation, result);
                    HandlerExecutor.done(handler, invocation, node, filteredResult);
                    HandlerExecutor.finish(handler);
                }
            });
        } catch (Exception e) {
            // A failed send still ends in exactly one done and one finish, with the error reported
            // under the current node rather than the target node.
            HandlerExecutor.done(
                    handler,
                    invocation,
                    ClusterMemberModule.getClusterView().getCurrent(),
                    wrapConnectionError(e)
            );

            HandlerExecutor.finish(handler);
        }
    }

    @Override
    public void invokeAll(final Invocation invocation, final ClusterInvokeHandler handler) {
        try {

            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Cluster] Cluster RPC invocation all : {} , handler : {}.", invocation, handler);
            }

            CLIENT.cast(invocation, new MessageCastHandler<Result>() {
                @Override
                public void done(Map<ClusterNode, Result> nodeResult) {
                    // Results are delivered as one done call per node, in the map's iteration
                    // order, and finish follows only after all of them.
                    for (Map.Entry<ClusterNode, Result> entry : INVOKERFILTER.onInvokeAll(invocation, nodeResult).entrySet()) {
                        HandlerExecutor.done(handler, invocation, entry.getKey(), entry.getValue());
                    }
                    HandlerExecutor.finish(handler);
                }
            });
        } catch (Exception e) {
            HandlerExecutor.done(
                    handler,
                    invocation,
                    ClusterMemberModule.getClusterView().getCurrent(),
                    wrapConnectionError(e)
            );
            HandlerExecutor.finish(handler);
        }
    }

    private Result wrapConnectionError(Exception e) {
        FineResult fineResult = new FineResult();
        fineResult.setException(e);
        return fineResult;
    }

    /**
     * Wraps handler calls so that a null handler is skipped and anything the handler throws is
     * logged instead of being propagated into the client callback or the caller.
     */
    private static class HandlerExecutor {
        static void done(ClusterInvokeHandler handler, Invocation invocation, ClusterNode node, Result result) {
            if (handler != null) {
                try {
                    handler.done(node, invocation, result);
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }

        static void finish(ClusterInvokeHandler handler) {
            if (handler != null) {
                try {
                    handler.finish();
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }
}
