/*
 * Sends an event to each cluster node that a filter accepts, one node at a time. For each node,
 * the static RPC target switcher is set to that node's ID. The event then goes through the RPC
 * proxy if one exists, or else straight to the local EventDispatcher. The inner Trigger also
 * serves as the cluster ticket: approach builds the proxy from the toolkit, and onLeft drops it. A
 * failure for one node is logged, and the loop moves on to the next.
 */
package com.fr.cluster.engine.base.event;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.member.ClusterMemberModule;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterToolKit;
import com.fr.cluster.rpc.proxy.RPCTargetSwitcher;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.EventTrigger;
import com.fr.event.Null;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.stable.Filters;

public class ClusterEventTrigger implements EventTrigger {

    private final Filter<ClusterNode> filter;

    /**
     * A null filter is replaced by Filters.all(), so every node in the cluster view is targeted.
     */
    public ClusterEventTrigger( Filter<ClusterNode> filter) {
        if (filter == null) {
            filter = Filters.all();
        }

        this.filter = filter;
    }

    @Override
    public void fire(Event<Null> event) {
        // The target is set and the event fired in two separate calls on one static switcher,
        // which every instance and thread shares. If no proxy is set, each listed node causes one
        // more local dispatch; for example, three nodes fire the event locally three times.
        // Catching Throwable keeps one failing node from stopping delivery to the rest.
        for (ClusterNode node : ClusterMemberModule.getClusterView().listNodes(this.filter)) {
            try {
                Trigger.getSwitcher().setTarget(node.getID());
                Trigger.getTrigger().fire(event);
            } catch (Throwable t) {
                FineLoggerFactory.getLogger().error(
                        t, "[Cluster] RPC Error to {}. Exception message: {}.", node.getID(), t.getMessage());
            }
        }
    }

    @Override
    public <T> void fire(Event<T> event, T para) {
        // Same per-node loop as fire(Event), but it passes the parameter along with the event.
        for (ClusterNode node : ClusterMemberModule.getClusterView().listNodes(this.filter)) {
            try {
                Trigger.getSwitcher().setTarget(node.getID());
                Trigger.getTrigger().fire(event, para);
            } catch (Throwable t) {
                FineLoggerFactory.getLogger().error(
                        t, "[Cluster] RPC Error to {}. Exception message: {}.", node.getID(), t.getMessage());
            }
        }
    }

    @Override
    public void asyncFire(Event<Null> event) {
        // Same per-node loop, but the event is handed to asyncFire on the proxy or the local
        // dispatcher.
        for (ClusterNode node : ClusterMemberModule.getClusterView().listNodes(this.filter)) {
            try {
                Trigger.getSwitcher().setTarget(node.getID());
                Trigger.getTrigger().asyncFire(event);
            } catch (Throwable t) {
                FineLoggerFactory.getLogger().error(
                        t, "[Cluster] RPC Error to {}. Exception message: {}.", node.getID(), t.getMessage());
            }
        }
    }

    @Override
    public <T> void asyncFire(Event<T> event, T para) {
        for (ClusterNode node : ClusterMemberModule.getClusterView().listNodes(this.filter)) {
            try {
                Trigger.getSwitcher().setTarget(node.getID());
                Trigger.getTrigger().asyncFire(event, para);
            } catch (Throwable t) {
                FineLoggerFactory.getLogger().error(
                        t, "[Cluster] RPC Error to {}. Exception message: {}.", node.getID(), t.getMessage());
            }
        }
    }

    /**
     * Returns the inner Trigger as the ticket; its approach and onLeft hooks install and clear the
     * proxy.
     */
    public static ClusterTicket getTicket() {
        return Trigger.getTicket();
    }


    private static class Trigger implements EventTrigger, ClusterTicket {
        /**
         * LOCAL is both the local dispatcher and the object that the proxy is built around.
         */
        private static final Trigger LOCAL = new Trigger();

        /**
         * Volatile, so a proxy set in approach or cleared in onLeft is seen by threads that are
         * firing events.
         */
        private static volatile EventTrigger proxy;

        private static final RPCTargetSwitcher SWITCHER = new RPCTargetSwitcher();

        public static ClusterTicket getTicket() {
            return LOCAL;
        }

        /**
         * Falls back to LOCAL while no proxy exists, that is, before approach runs or after
         * onLeft.
         */
        public static EventTrigger getTrigger() {
            if (proxy != null) {
                return proxy;
            }
            return LOCAL;
        }

        public static RPCTargetSwitcher getSwitcher() {
            return SWITCHER;
        }

        @Override
        public void fire(Event<Null> event) {
            EventDispatcher.fire(event);
        }

        @Override
        public <T> void fire(Event<T> event, T para) {
            EventDispatcher.fire(event, para);
        }

        @Override
        public void asyncFire(Event<Null> event) {
            EventDispatcher.asyncFire(event);
        }

        @Override
        public <T> void asyncFire(Event<T> event, T para) {
            EventDispatcher.asyncFire(event, para);
        }

        @Override
        public void beforeJoin() {
        }

        @Override
        public void approach(ClusterToolKit toolKit) {
            // The proxy wraps LOCAL and uses SWITCHER as its custom invoke strategy, which ties
            // each call to the target set just before it.
            proxy = (EventTrigger) toolKit.getRPCProxyFactory().newBuilder(LOCAL).setCustomInvokeStrategy(SWITCHER).build();
        }

        @Override
        public void catchUpWith(ClusterNode source) {
        }

        @Override
        public void afterJoin() {
        }

        @Override
        public void onLeft() {
            // Clearing the proxy makes getTrigger return LOCAL again, so later fires stay in this
            // JVM.
            proxy = null;
        }
    }
}
