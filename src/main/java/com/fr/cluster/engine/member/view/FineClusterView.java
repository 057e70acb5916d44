/*
 * Maintains this node's picture of cluster membership from JGroups views. refresh replaces the set
 * of node ids under a write lock, while readers take the read lock and resolve ids into
 * ClusterNode objects through the persistence store. On each refresh after the first, old and new
 * ids are compared to build an ordered batch of events, which a single background thread fires
 * after the lock is released. Listed nodes are sorted by start time, and VIEW_CHANGED carries a
 * frozen snapshot rather than the live view.
 */
package com.fr.cluster.engine.member.view;

import com.fr.cluster.core.ClusterMergeSubView;
import com.fr.cluster.core.ClusterMergeView;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.core.event.ClusterViewEvent;
import com.fr.cluster.engine.base.ClusterCommand;
import com.fr.cluster.engine.base.ClusterEngineUtils;
import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.member.beat.membership.ClusterNodeDetectorWithICMP;
import com.fr.cluster.engine.member.persistence.ClusterPersistence;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.stable.Filters;
import com.fr.stable.StringUtils;
import com.fr.third.jgroups.Address;
import com.fr.third.jgroups.MergeView;
import com.fr.third.jgroups.TimeoutException;
import com.fr.third.jgroups.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;

/**
 * ClusterView for FR, provides methods to expose information about nodes in the cluster.</br>
 * The view is refreshed when the jGroups view changes.</br>
 */
@SuppressWarnings("unchecked")
public class FineClusterView implements ClusterView {

    /**
     * Source of the actual node objects. This class keeps only ids and looks each one up here on
     * every read, so node details can change between calls.
     */
    private final ClusterPersistence PERSISTENCE;
    /**
     * Ids of the nodes in the current view, in view order.
     */
    private final Set<String> nodes = new LinkedHashSet<>();
    /**
     * READ and WRITE lock guarding access to nodes.
     */
    private final ReadWriteLock LOCK = new ReentrantReadWriteLock();
    /**
     * The readers are getNodeById and listNodes, and the only writer is refresh. The thread
     * holding the write lock can still take the read lock, which refresh relies on when it builds
     * the snapshot.
     */
    private final Lock READ = LOCK.readLock();
    private final Lock WRITE = LOCK.writeLock();
    /**
     * A single thread runs event batches one at a time in submission order, so listeners see all
     * events of one refresh before those of the next.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor(new NamedThreadFactory("FineClusterView"));
    /**
     * Timeout for waiting until all channels have the same view after a merge.
     */
    private final static int MERGE_ALL_CHANNEL_TIMEOUT = 60000;
    /**
     * Check interval while waiting until all channels have the same view after a merge.
     */
    private final static int MERGE_ALL_CHANNEL_INTERVAL = 3000;

    public FineClusterView(ClusterPersistence clusterPersistence) {
        this.PERSISTENCE = clusterPersistence;
    }

    @Override
    public String getCurrentId() {
        return MachineMarker.currentID();
    }

    @Override
    public ClusterNode getCurrent() {
        return PERSISTENCE.getCurrent();
    }

    @Override
    public ClusterNode getNodeById(final String id) {
        // The assert runs only when assertions are enabled. A null result means the id is not in
        // the current view, even if the persistence store knows the node; blank ids are never in
        // it, because refresh skips them.
        assert StringUtils.isNotEmpty(id);
        READ.lock();
        try {
            if (nodes.contains(id)) {
                return PERSISTENCE.getNode(id);
            }
            return null;
        } finally {
            READ.unlock();
        }
    }

    @Override
    public List<ClusterNode> listNodes() {
        return listNodes(null);
    }

    @Override
    public List<ClusterNode> listNodes(Filter<ClusterNode> filter) {
        if (filter == null) {
            filter = Filters.all();
        }
        List<ClusterNode> result = new ArrayList<>();
        READ.lock();
        try {
            for (String id : nodes) {
                ClusterNode node = PERSISTENCE.getNode(id);
                if (Filters.accept(filter, node)) {
                    result.add(node);
                }
            }
            // Sorted while the read lock is still held; the order comes from sortNodes, not from
            // view order.
            sortNodes(result);
            return result;
        } finally {
            READ.unlock();
        }
    }

    @Override
    public List<String> listNodesIds() {
        List<ClusterNode> list = listNodes();
        List<String> ids = new ArrayList<>();
        list.forEach((Consumer<ClusterNode>) node -> ids.add(node.getID()));
        return ids;
    }

    @Override
    public List<ClusterNode> listMemberNodes() {
        // Keeps only nodes whose state is Member; nodes in other states are left out.
        return listNodes(node -> node.getState() == ClusterNodeState.Member);
    }

    @Override
    public List<String> listMemberNodesIds() {
        List<ClusterNode> list = listMemberNodes();
        List<String> ids = new ArrayList<>();
        list.forEach((Consumer<ClusterNode>) node -> ids.add(node.getID()));
        return ids;
    }

    @Override
    public void refresh(View view) {
        FineLoggerFactory.getLogger().info("[Cluster] Start to refresh view.");
        // Stays null on the first refresh, and then no events are fired at all, not even
        // VIEW_CHANGED.
        List<ViewEventWrapper> viewEvents = null;
        WRITE.lock();
        try {
            // Must run before nodes is refilled, because it fires FIRST_JOIN only while nodes is
            // still empty and the new view has exactly one member.
            triggerStateServiceCleaner(view);
            viewEvents = compareAndCollectEvents(view);
            nodes.clear();
            for (Address address : view) {
                String idFromAddress = ClusterEngineUtils.getIdFromAddress(address);
                // Addresses without a usable id are logged and left out, so nodes can hold fewer
                // ids than the JGroups view has members.
                if (StringUtils.isBlank(idFromAddress)) {
                    FineLoggerFactory.getLogger().error("[Cluster] Unidentified jGroups address : " + address);
                    continue;
                }
                nodes.add(idFromAddress);
            }
            if (viewEvents != null) {
                // Added last, after the connect, leave and merge events. The snapshot is built
                // now, under the lock, so it holds the refreshed ids.
                viewEvents.add(new ViewEventWrapper(ClusterViewEvent.VIEW_CHANGED, new ClusterViewSnapshot(this)));
            }
            ClusterNodeDetectorWithICMP.getInstance().handleViewChange(this);
        } finally {
            WRITE.unlock();
            // send message outside of our lock, thus they can react by reading from the View.
            fireViewEvents(viewEvents);
        }
    }

    private void triggerStateServiceCleaner(View newView) {
        // Example: an empty old view and a new view with one address fires FIRST_JOIN. A new view
        // of two addresses, or a non-empty old view, fires nothing.
        if (nodes.isEmpty() && newView != null && newView.size() == 1) {
            EventDispatcher.fire(ClusterCommand.FIRST_JOIN, newView);
        }
    }

    private void sortNodes(List<ClusterNode> nodes) {
        Collections.sort(nodes, new Comparator<ClusterNode>() {
            @Override
            public int compare(ClusterNode o1, ClusterNode o2) {
                // The cast relies on START_TIME traits returning an Integer comparison result.
                // Ascending order puts the earliest-started node first.
                return (Integer) o1.getTrait(NodeTrait.Type.START_TIME).compareTo(o2.getTrait(NodeTrait.Type.START_TIME));
            }
        });
    }

    /**
     * compare the new view and old view, to collect ClusterViewEvent to be fired.
     */
    private List<ViewEventWrapper> compareAndCollectEvents(View newView) {
        // Empty old ids mean this is the first view, so there is nothing to compare and null is
        // returned.
        if (nodes.isEmpty()) {
            return null;
        }
        List<ViewEventWrapper> viewEvents = new LinkedList<>();
        // A copy is used so that ids can be ticked off; those left over after the loop are the
        // nodes that left.
        Set<String> lastNodes = new HashSet<>(this.nodes);
        for (Address address : newView) {
            String id = ClusterEngineUtils.getIdFromAddress(address);
            // Example: old {A, B} and new view [B, C]. B is ticked off, C yields NODE_CONNECTED,
            // and A is left over and yields NODE_LEFT.
            if (lastNodes.contains(id)) {
                lastNodes.remove(id);
            } else {
                viewEvents.add(new ViewEventWrapper(ClusterViewEvent.NODE_CONNECTED, PERSISTENCE.getNode(id)));
            }
        }
        for (String lostNode : lastNodes) {
            nodes.remove(lostNode);
            viewEvents.add(new ViewEventWrapper(ClusterViewEvent.NODE_LEFT, PERSISTENCE.getNode(lostNode)));
        }
        // For a merge view, the MERGE_VIEW event is added after all connect and leave events.
        if (newView instanceof MergeView) {
            processMergedView((MergeView) newView, viewEvents);
        }
        return viewEvents;
    }

    private void fireViewEvents(final List<ViewEventWrapper> viewEvents) {
        // Nothing is submitted for a null or empty batch; the whole batch runs as one task.
        if (viewEvents != null && viewEvents.size() > 0) {
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    for (ViewEventWrapper viewEventWrapper : viewEvents) {
                        viewEventWrapper.fire();
                    }
                }
            });
        }
    }

    private void processMergedView(final MergeView mergeView, List<ViewEventWrapper> viewEvents) {
        // The merge event is wrapped so that, on the event thread, it first waits for all channels
        // to agree on the view and only then dispatches.
        viewEvents.add(new ViewEventWrapper<ClusterMergeView>(ClusterViewEvent.MERGE_VIEW, wrapMergeView(mergeView)) {
            @Override
            void beforeFire() {
                try {
                    FineLoggerFactory.getLogger().info("[Cluster] Start to merge view: {}. Waiting until all channel are same to CORE...", mergeView);
                    // This wait blocks the single event thread, so every later event, including
                    // this refresh's VIEW_CHANGED, is delayed until it returns.
                    JChannelFactory.waitUntilAllChannelsHaveSameView(FineClusterView.MERGE_ALL_CHANNEL_TIMEOUT, FineClusterView.MERGE_ALL_CHANNEL_INTERVAL);
                } catch (TimeoutException e) {
                    // On timeout the failure is only logged, and the MERGE_VIEW event is still
                    // dispatched.
                    FineLoggerFactory.getLogger().error("[Cluster] Channels are not same, it may cause same cluster communication problem!");
                }
            }
        });
    }

    private ClusterMergeView wrapMergeView(MergeView mergeView) {
        ClusterNode creator = ClusterEngineUtils.transformAddress(mergeView.getCreator());
        List<ClusterMergeSubView> subGroups = ClusterEngineUtils.translateMergeSubView(mergeView.getSubgroups());
        List<ClusterNode> members = ClusterEngineUtils.translateMembers(mergeView.getMembers());
        return new FineClusterMergeView(creator, members, subGroups);
    }

    public void suspect(String id) {
        PERSISTENCE.suspect(id);
    }

    public void unSuspect(String id) {
        PERSISTENCE.unSuspect(id);
    }

    public void destroy() {
        // Interrupts a running batch; queued batches are discarded without being fired.
        executorService.shutdownNow();
    }

    /**
     * A snapshot of a ClusterView, taken when the view is refreshed and passed along with VIEW_CHANGED.
     */
    private static class ClusterViewSnapshot implements ClusterView {

        private final ClusterNode current;

        private final List<ClusterNode> nodeList;

        /**
         * Copies the live view's sorted list once, so the snapshot stays fixed while the live view
         * changes.
         */
        ClusterViewSnapshot(ClusterView view) {
            current = view.getCurrent();
            nodeList = new ArrayList<>(view.listNodes());
        }

        @Override
        public String getCurrentId() {
            return current.getID();
        }

        @Override
        public ClusterNode getCurrent() {
            return current;
        }

        @Override
        public ClusterNode getNodeById(final String id) {
            for (ClusterNode clusterNode : nodeList) {
                if (clusterNode.getID().equals(id)) {
                    return clusterNode;
                }
            }
            return null;
        }

        @Override
        public List<ClusterNode> listNodes() {
            return nodeList;
        }

        @Override
        public List<ClusterNode> listNodes(Filter<ClusterNode> filter) {
            List<ClusterNode> result = new ArrayList<>();
            filter = filter == null ? Filters.all() : filter;
            for (ClusterNode clusterNode : nodeList) {
                // No sort is needed here, because nodeList keeps the order of the live view's
                // sorted listing.
                if (filter.accept(clusterNode)) {
                    result.add(clusterNode);
                }
            }
            return result;
        }

        @Override
        public List<String> listNodesIds() {
            List<ClusterNode> list = listNodes();
            List<String> ids = new ArrayList<>();
            list.forEach((Consumer<ClusterNode>) node -> ids.add(node.getID()));
            return ids;
        }

        @Override
        public List<ClusterNode> listMemberNodes() {
            return listNodes(node -> node.getState() == ClusterNodeState.Member);
        }

        @Override
        public List<String> listMemberNodesIds() {
            List<ClusterNode> list = listMemberNodes();
            List<String> ids = new ArrayList<>();
            list.forEach((Consumer<ClusterNode>) node -> ids.add(node.getID()));
            return ids;
        }

        @Override
        public void refresh(View view) {
            throw new UnsupportedOperationException("[Cluster] Can not refresh a snapshot view.");
        }
    }

    /**
     * Pairs an event with its argument, so the batch can be built under the lock and dispatched
     * later.
     */
    private static class ViewEventWrapper<T> {

        Event<T> event;

        T param;

        ViewEventWrapper(Event<T> event, T param) {
            this.event = event;
            this.param = param;
        }

        final void fire() {
            // beforeFire runs on the event thread right before dispatch. Subclasses override it,
            // as the merge event does to wait for the channels.
            beforeFire();
            EventDispatcher.fire(event, param);
        }

        void beforeFire() {

        }
    }
}
