/*
 * Singleton that runs two single-thread schedulers. One beats for the current node at a fixed
 * interval. The other scans the heartbeat table and deletes each node whose record is missing,
 * overdue or not a BeatKeeperItem. Both intervals come from NodeBeatToRedisConfig; the beat starts
 * after 2 seconds and the scan after 4, so the local node normally has a record before the first
 * scan. stop only has something to shut down after start has run.
 */
package com.fr.cluster.engine.member.beat;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.engine.member.beat.assist.NodeBeatToRedisConfig;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.store.StateHubManager;
import com.fr.store.StateHubService;

import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 *
 * 节点过期监听
 *
 */
public class NodeExpiredWatcher {

    /**
     * Initial delay in milliseconds; the expiry scan waits twice this long.
     */
    private static final int DELAY = 2000;

    /**
     * 节点心跳表
     */
    private StateHubService nodeBeatTable;


    private ScheduledExecutorService nodeExpiredScheduler, nodeBeatScheduler;

    private static final String NODE_BEAT_THREAD_NAME = "nodeBeatScheduler",
            NODE_EXPIRED_THREAD_NAME = "nodeExpiredScheduler";

    private static final NodeExpiredWatcher INSTANCE = new NodeExpiredWatcher();

    private NodeExpiredWatcher(){}

    public static NodeExpiredWatcher getInstance(){
        return INSTANCE;
    }

    public void start(){
        startBeat();
        startWatchOver();
    }

    /**
     * 开始心跳
     */
    private void startBeat() {
        nodeBeatScheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(NODE_BEAT_THREAD_NAME));
        nodeBeatScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The current node is looked up on each run, so a change in the view is picked up
                // at the next beat.
                NodeBeatHelper.getInstance().userBeat(ClusterBridge.getView().getCurrent());
            }
        }, DELAY, NodeBeatToRedisConfig.getInstance().getBeatInterval(), TimeUnit.MILLISECONDS);
    }

    /**
     * 开始节点检查
     */
    private void startWatchOver() {
        // The table service is obtained once and kept in a field that stop clears.
        nodeBeatTable = StateHubManager.applyForService(NodeBeatConstants.NODE_BEAT_TABLE);
        nodeExpiredScheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(NODE_EXPIRED_THREAD_NAME));
        nodeExpiredScheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only keys written with the shared alias are scanned.
                    Set<String> keyset = nodeBeatTable.keysOfSameAlias(NodeBeatConstants.NODE_BEAT_TABLE_ALIAS);
                    for (String nodeName : keyset) {
                        try {
                            BeatKeeperItem beatKeeperItem = (BeatKeeperItem) nodeBeatTable.get(nodeName);
                            // A key with no record is removed from both tables, just like an
                            // expired one.
                            if (beatKeeperItem == null) {
                                cancelBeat(nodeName);
                                continue;
                            }

                            // For example, with ttl 30000 a node whose last beat was 30001 ms ago
                            // is removed on this scan.
                            if (beatKeeperItem.isOverdue()) {
                                cancelBeat(nodeName);
                            }
                        } catch (ClassCastException cce) {
                            // A value that is not a BeatKeeperItem fails the cast, is treated as
                            // dirty data and is deleted.
                            cancelBeat(nodeName);
                            FineLoggerFactory.getLogger().info("[Cluster] Clean dirty data of node heartbeat: {}.", nodeName);
                        } catch (Exception e) {
                            // An error on one key is logged, and the loop moves on to the next
                            // key.
                            FineLoggerFactory.getLogger().error(e.getMessage(), e);
                        }
                    }
                } catch (Exception e){
                    // Catching here keeps the task scheduled; an exception escaping run would stop
                    // all further executions.
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }, DELAY * 2, NodeBeatToRedisConfig.getInstance().getCheckInterval(), TimeUnit.MILLISECONDS);
    }

    /**
     * 删除节点信息
     * @param nodeId 节点id
     */
    private void cancelBeat(String nodeId) {
        // Removes the id from both the heartbeat and parameter tables.
        NodeBeatHelper.getInstance().delete(nodeId);
    }

    /**
     * 停止节点状态检查
     */
    public void stop() {
        // shutdown lets a run in progress finish and stops further runs; the null checks allow
        // stop before start.
        nodeBeatTable = null;
        if(nodeExpiredScheduler != null) {
            nodeExpiredScheduler.shutdown();
        }

        if(nodeBeatScheduler != null) {
            nodeBeatScheduler.shutdown();
        }
    }
}
