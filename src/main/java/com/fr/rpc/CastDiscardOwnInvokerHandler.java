/*
 * Handles cluster cast invocations but skips those tagged with this node's own id, so a sender can
 * ignore its own broadcasts. Senders call decorate to tag an invocation. On receipt, handle
 * compares the tag with getCurrentId and then either returns an empty FineResult or passes the
 * call on for reflective execution.
 */
package com.fr.rpc;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

/**
 * 传入一个 invocation，如果这个 invocation 里有 discard 的信息，被 decorate 之后就不会被执行。
 * 适用于那些不需要接受自己发送的消息的 cast 情景。
 */
public class CastDiscardOwnInvokerHandler extends DefaultInvokerHandler {

    public static final String KEY = "discard_own_messages";

    private String currentId;

    public CastDiscardOwnInvokerHandler(Object target) {
        super(target);
    }

    @Override
    public Result handle(ClusterNode fromNode, Invocation invocation) throws Exception {
        if (discard(fromNode, invocation)) {
            FineLoggerFactory.getLogger().debug("discard cast handle addr {}, current {} ,key {}", fromNode.getID(), getCurrentId(), invocation.getMetadata(KEY));
            return new FineResult();
        } else {
            FineLoggerFactory.getLogger().debug("cast handle addr {}, current {} ,key {}", fromNode.getID(), getCurrentId(), invocation.getMetadata(KEY));
            return super.handle(fromNode, invocation);
        }
    }

    public static void decorate(Invocation invocation, String id) {
        if (invocation != null) {
            invocation.addMetaData(KEY, id);
        }
    }

    /**
     * Returns false when either argument is null; otherwise it discards exactly when the tag
     * written by decorate equals the current id.
     */
    public boolean discard(ClusterNode fromNode, Invocation invocation) {
        if (invocation != null && fromNode != null) {
            return StringUtils.equals(invocation.getMetadata(KEY), getCurrentId());
        } else {
            return false;
        }
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    /**
     * An explicitly set non-empty id wins; otherwise the id of the current node in the cluster
     * view is read on every call.
     */
    public String getCurrentId() {
        if (StringUtils.isNotEmpty(currentId)) {
            return currentId;
        }
        return ClusterBridge.getView().getCurrent().getID();
    }
}
