/*
 * Tracks the other members of a cluster view and probes them on one scheduled thread.
 * handleViewChange is the entry point: it lazily runs init, rebuilds the member list without the
 * local node, and prunes records of members that left. It then reports every current member
 * through update and starts or stops the probe. Each probe run calls multiBeat, then asks
 * needsToBeSuspected about each recorded member. Subclasses supply the record map, the beat and
 * the timeout test. suspect and unSuspect keep the suspected set, its flag and the view's
 * suspicion in step, and stop resets everything so a later view change starts afresh.
 */
package com.fr.cluster.engine.member.beat.membership;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterView;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.member.view.FineClusterView;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 节点可达性探测
 * Every interval the other members are probed ({@link #multiBeat()}), then each member whose
 * record says it has not answered within the timeout is suspected. A member that answers again is
 * un-suspected. Suspicion is reported to the cluster view.
 */
public abstract class AbstractClusterNodeReachableDetector {

    /**
     * 探测间隔，毫秒
     */
    protected long interval = 8000L;

    /**
     * 判定超时，毫秒
     */
    protected long timeout = 40000L;

    /**
     * 除本节点外的集群成员id
     */
    protected final List<String> members = new CopyOnWriteArrayList<String>();

    /**
     * 当前被怀疑的成员
     */
    protected final Set<String> suspectedMbrs = new CopyOnWriteArraySet<String>();

    protected volatile boolean hasSuspectedMbrs;

    private volatile ClusterView view;

    private ScheduledExecutorService executor;

    private ScheduledFuture<?> task;

    private boolean initialized;

    /**
     * 该成员是否需要被怀疑
     */
    protected abstract <T> boolean needsToBeSuspected(String mbr, T timestamp);

    /**
     * 各成员的探测记录
     */
    protected abstract Map<String, ?> getTimestamps();

    /**
     * 收到成员的回应
     *
     * @param sender    成员id
     * @param multicast 是否广播
     */
    protected abstract void update(String sender, boolean multicast);

    /**
     * 探测所有成员
     */
    protected abstract void multiBeat();

    /**
     * 初始化，启动前调用
     */
    public void init() throws Exception {
        // Runs on the first view after construction or stop. A zero or negative interval would
        // make scheduleWithFixedDelay throw, so the check rejects it here instead.
        if (interval <= 0 || timeout <= 0) {
            throw new IllegalStateException("[Cluster] Interval and timeout must be positive.");
        }
    }

    /**
     * 集群视图变化时更新成员，并在有其他成员时开始探测
     *
     * @param clusterView 集群视图
     */
    public synchronized void handleViewChange(ClusterView clusterView) {
        if (clusterView == null) {
            return;
        }
        this.view = clusterView;
        // If init throws, initialized stays false and members are left unchanged although the view
        // is stored; the next view change tries init again.
        if (!initialized) {
            try {
                init();
                initialized = true;
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return;
            }
        }
        List<String> ids = new ArrayList<String>();
        // The local node is excluded by its machine id, and null nodes or empty ids are skipped,
        // so members holds only other identifiable nodes.
        String current = MachineMarker.currentID();
        for (ClusterNode node : clusterView.listNodes()) {
            if (node != null && StringUtils.isNotEmpty(node.getID()) && !node.getID().equals(current)) {
                ids.add(node.getID());
            }
        }
        // Updates the copy-on-write list in place, keeping the order of surviving members while
        // the probe thread may be iterating it. Example: members [a, b] with view [b, c] becomes
        // [b, c].
        members.retainAll(ids);
        for (String id : ids) {
            if (!members.contains(id)) {
                members.add(id);
            }
        }
        // Records and suspicions of members that left are dropped, so the flag reflects only
        // current members.
        getTimestamps().keySet().retainAll(ids);
        suspectedMbrs.retainAll(ids);
        hasSuspectedMbrs = !suspectedMbrs.isEmpty();
        // Reports each current member as if it had answered a broadcast; what that records depends
        // on the subclass's update.
        for (String id : ids) {
            update(id, true);
        }
        // The probe runs only while there is another member to probe.
        if (members.isEmpty()) {
            stopTask();
        } else {
            startTask();
        }
    }

    /**
     * 停止探测
     */
    public synchronized void stop() {
        // Cancels the task and shuts the executor down, interrupting a running probe. It then
        // clears all state and resets initialized, so a later view change runs init again.
        stopTask();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        members.clear();
        getTimestamps().clear();
        suspectedMbrs.clear();
        hasSuspectedMbrs = false;
        view = null;
        initialized = false;
    }

    /**
     * 成员重新可达
     *
     * @param mbr 成员id
     */
    protected void unSuspect(String mbr) {
        // Only an actual removal logs and informs the view, so repeated calls for a reachable
        // member are silent; the flag is recomputed either way.
        if (suspectedMbrs.remove(mbr)) {
            FineLoggerFactory.getLogger().info("[Cluster] Member {} is reachable again.", mbr);
            // The volatile view is read once into a local, because stop may set it to null
            // concurrently.
            ClusterView current = view;
            if (current instanceof FineClusterView) {
                ((FineClusterView) current).unSuspect(mbr);
            }
        }
        hasSuspectedMbrs = !suspectedMbrs.isEmpty();
    }

    /**
     * 怀疑成员不可达
     *
     * @param mbr 成员id
     */
    protected void suspect(String mbr) {
        // add returns false for a member already suspected, so each suspicion is logged and
        // reported to the view once until unSuspect clears it.
        if (suspectedMbrs.add(mbr)) {
            FineLoggerFactory.getLogger().warn("[Cluster] Member {} is suspected to be unreachable.", mbr);
            ClusterView current = view;
            if (current instanceof FineClusterView) {
                ((FineClusterView) current).suspect(mbr);
            }
        }
        hasSuspectedMbrs = !suspectedMbrs.isEmpty();
    }

    private void startTask() {
        // A task that is still scheduled is kept, so repeated view changes do not start duplicate
        // probes.
        if (task != null && !task.isDone()) {
            return;
        }
        if (executor == null) {
            // A single thread runs the probes, and remove-on-cancel drops a cancelled task from
            // the queue at once.
            ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("ClusterNodeReachableDetector"));
            pool.setRemoveOnCancelPolicy(true);
            executor = pool;
        }
        task = executor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    // Everything is caught because an exception escaping a fixed-delay task would
                    // suppress all later runs, ending the probing for good.
                    detect();
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    private void stopTask() {
        if (task != null) {
            // cancel(false) lets a probe that is already running finish.
            task.cancel(false);
            task = null;
        }
    }

    private void detect() {
        multiBeat();
        // Only entries whose member is still in members are tested, so a record left behind by a
        // concurrent view change cannot raise a suspicion.
        for (Map.Entry<String, ?> entry : getTimestamps().entrySet()) {
            String mbr = entry.getKey();
            if (members.contains(mbr) && needsToBeSuspected(mbr, entry.getValue())) {
                suspect(mbr);
            }
        }
    }
}
