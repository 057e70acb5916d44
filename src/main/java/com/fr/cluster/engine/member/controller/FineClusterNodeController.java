/*
 * Runs a node's join and leave sequences by firing lifecycle and state-change events and walking
 * every ticket returned by FineClusterTicketSeller. approach fires BeforeApproach, sets
 * Approaching, has each ticket run beforeJoin, approach, a catch-up against the first listed
 * member node and afterJoin, then sets Member and fires AfterApproach and a node-joined event.
 * leave holds a cluster lock while it fires the leave events, calls onLeft on each ticket and sets
 * OutSide. catchUpWith reruns only the per-ticket catch-up step. During approach and catch-up, an
 * error in one ticket is logged and the remaining tickets still run.
 */
package com.fr.cluster.engine.member.controller;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.event.ClusterLifecycle;
import com.fr.cluster.core.event.ClusterStateChangeEvent;
import com.fr.cluster.core.event.ClusterViewEvent;
import com.fr.cluster.engine.base.ClusterCommand;
import com.fr.cluster.engine.member.ClusterMemberModule;
import com.fr.cluster.engine.rpc.ticket.FineClusterTicketSeller;
import com.fr.cluster.engine.rpc.ticket.FineClusterToolKit;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.lock.ClusterLock;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;

import java.util.List;

public class FineClusterNodeController implements ClusterNodeController {

    /**
     * Supplies the current node that is sent as the payload of lifecycle and node-joined events;
     * catch-up reads member nodes from ClusterMemberModule instead.
     */
    private final ClusterView clusterView;

    public FineClusterNodeController(ClusterView clusterView) {
        this.clusterView = clusterView;
    }

    @Override
    public void approach() {
        // If anything here throws, the Member state and the join events are skipped, and only the
        // exception message is logged.
        try {
            fireEvent(ClusterLifecycle.BeforeApproach);
            setState(ClusterNodeState.Approaching);
            inviteCustomers();
            if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                FineLoggerFactory.getLogger().debug("[Cluster] All Customers had invite.");
            }
            setState(ClusterNodeState.Member);
            fireEvent(ClusterLifecycle.AfterApproach);
            fireNodeJoinEvent();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        } finally {
            // SYNC_CONFIG is fired whether or not the join succeeded.
            EventDispatcher.fire(ClusterCommand.SYNC_CONFIG);
        }

    }

    private void inviteCustomers() {
        List<ClusterTicket> tickets = FineClusterTicketSeller.getInstance().get();
        for (ClusterTicket ticket : tickets) {
            // Each ticket gets its own try block, so one failing ticket cannot stop the others
            // from joining.
            try {
                ticket.beforeJoin();
                ticket.approach(FineClusterToolKit.getInstance());
                catchUpWithInternal(ticket);
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            } finally {
                // afterJoin runs in finally even when beforeJoin or approach threw; ClusterProxy,
                // for example, takes a lock in beforeJoin and releases it here.
                try {
                    ticket.afterJoin();
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public void leave() {
        // The lock comes from the cluster lock factory, keyed on the interface class; finally
        // releases it even when a ticket's onLeft throws.
        ClusterLock lock = ClusterBridge.getLockFactory().get(ClusterNodeController.class);
        lock.lock();
        try {
            fireEvent(ClusterLifecycle.BeforeLeave);
            setState(ClusterNodeState.Leaving);
            // Exceptions from onLeft are not caught, so they leave this method and AfterLeave is
            // not fired.
            sendOffCustomers();
            fireEvent(ClusterLifecycle.AfterLeave);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Only the first node in the member list is used as the sync source; with no members the
     * ticket is left as is.
     */
    private void catchUpWithInternal(ClusterTicket ticket) {
        try {
            List<ClusterNode> onlineNodes = ClusterMemberModule.getClusterView().listMemberNodes();
            if (onlineNodes.size() != 0) {
                ticket.catchUpWith(onlineNodes.get(0));
            }
        } catch (Throwable e) {
            // Errors are swallowed here, so inside approach a failed catch-up still reaches
            // afterJoin.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public void catchUpWith() {
        long startNanoTime = System.nanoTime();
        FineLoggerFactory.getLogger().info("[Cluster] Start to catch up with.");
        List<ClusterTicket> tickets = FineClusterTicketSeller.getInstance().get();
        for (ClusterTicket ticket : tickets) {
            catchUpWithInternal(ticket);
        }
        // Nanoseconds become milliseconds by two integer divisions, so 2,500,000 ns logs as 2 ms.
        FineLoggerFactory.getLogger().info("[Cluster] Catch up with success , used time :{} ms",
                (System.nanoTime() - startNanoTime) / 1000 / 1000);
    }

    private void sendOffCustomers() {
        List<ClusterTicket> tickets = FineClusterTicketSeller.getInstance().get();
        for (ClusterTicket ticket : tickets) {
            ticket.onLeft();
        }
        // OutSide is set only after every ticket's onLeft has returned.
        setState(ClusterNodeState.OutSide);
    }

    private void setState(ClusterNodeState state) {
        // The assert is checked only when the JVM runs with assertions enabled.
        assert state != null;
        EventDispatcher.fire(ClusterStateChangeEvent.StateChanged, state);
    }

    private void fireEvent(ClusterLifecycle e) {
        assert e != null;
        EventDispatcher.fire(e, clusterView.getCurrent());
    }

    /**
     * 集群节点加入时的通知事件，忽略掉没有完成加入操作（如初始化远程控制句柄）的节点事件。
     */
    private void fireNodeJoinEvent() {
        // The filter admits only nodes in Member state, which is the state approach sets just
        // before this call.
        ClusterBridge.getClusterEventTrigger(new Filter<ClusterNode>() {
            @Override
            public boolean accept(ClusterNode node) {
                return node.getState() == ClusterNodeState.Member;
            }
        }).fire(ClusterViewEvent.NODE_JOINED, clusterView.getCurrent());
    }
}
