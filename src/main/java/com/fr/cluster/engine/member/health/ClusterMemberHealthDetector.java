/*
 * Compares nodes with heartbeats in Redis, read through NodeBeatHelper, against the member nodes
 * in the cluster view, and reports the module DEATH when Redis has a node the view lacks.
 * activeHealthDetect does one comparison, records HEALTH or DEATH with the health recorder, and
 * throws on a mismatch. loopHealthDetect runs it on a single scheduled thread and feeds the
 * results to a Counter: each failure counts and each success resets it. The counter's listener
 * calls activeHealthFix, which sends a reminder through the handler chain. The reminder uses the
 * node names saved by the last failed comparison and is gated by an hourly frequency limiter.
 */
package com.fr.cluster.engine.member.health;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.FineHealthDetails;
import com.fr.cluster.engine.assist.Counter;
import com.fr.cluster.engine.assist.monitor.message.template.ClusterMessageTemplate;
import com.fr.cluster.engine.member.beat.NodeBeatHelper;
import com.fr.cluster.engine.member.health.config.ClusterMemberHealthConfig;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.event.Event;
import com.fr.event.ListenerAdaptor;
import com.fr.health.assist.MessageCallLimiterUtils;
import com.fr.health.detector.HealthClientMan;
import com.fr.health.detector.impl.DefaultHealthClientMan;
import com.fr.health.factory.FineModuleHealthFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.third.org.apache.commons.collections4.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ClusterMemberHealthDetector extends AbstractHealthDetectorClient {

    private static final String LIMITER_NAME_SPACE = "cluster_member_limiter_namespace";
    private static final String CLUSTER_MEMBER_HEALTH_THREAD_NAME = "ClusterMemberHealthMonitorSchedule";
    private static final String CLUSTER_MEMBER_MODULE_DEATH_INFO = "cluster members may have errors";
    private static final int HEARTBEAT_LOST_COUNT = 2;
    /**
     * Plain boolean that keeps loopHealthDetect from starting a second scheduler;
     * stopLoopHealthDetect clears it.
     */
    private boolean runFlag;
    /**
     * Set by compareNodes on a mismatch and read by activeHealthFix; neither field is cleared
     * after a successful check.
     */
    String diffNode = "";
    String jGroupsNode = "";


    /**
     * 线程池执行
     */
    private ScheduledExecutorService monitorService = null;

    /**
     * 循环开启健康检测
     */
    @Override
    public void loopHealthDetect() {
        // A repeat call while running returns without creating another executor.
        if (runFlag) {
            return;
        }
        // The Counter is configured with HEARTBEAT_LOST_COUNT (2), and its listener triggers the
        // reminder.
        final Counter counter = Counter.on(HEARTBEAT_LOST_COUNT, new ListenerAdaptor() {
            @Override
            protected void on(Event event) {
                activeHealthFix();
            }
        });
        monitorService = Executors.newScheduledThreadPool(1, new NamedThreadFactory(CLUSTER_MEMBER_HEALTH_THREAD_NAME, true));
        // Exceptions are caught inside the task, so a failed run does not stop a scheduled
        // executor from running later ones.
        monitorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    activeHealthDetect();
                    counter.reset();
                } catch (Exception e) {
                    counter.count();
                    FineLoggerFactory.getLogger().error(e, e.getMessage());
                }
            }
        }, ClusterMemberHealthConfig.getInstance().getDetectorInterval() * 2, ClusterMemberHealthConfig.getInstance().getDetectorInterval(), TimeUnit.SECONDS);
        runFlag = true;
    }

    /**
     * 停止循环
     */
    @Override
    public void stopLoopHealthDetect() {
        runFlag = false;
        if (monitorService != null && !monitorService.isShutdown()) {
            // shutdown lets a run in progress finish; the executor is not nulled, and a later
            // loopHealthDetect builds a new one.
            monitorService.shutdown();
        }
    }

    /**
     * Check cluster members health
     */
    @Override
    public void activeHealthDetect() {
        Set<String> redisNodeBeat;
        try {
            // If reading Redis heartbeats fails, it is logged and the method returns normally, so
            // callers treat the check as passed.
            redisNodeBeat = NodeBeatHelper.getInstance().getRedisNodeBeat();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, e.getMessage());
            return;
        }
        List<ClusterNode> memberNodes = ClusterBridge.getView().listMemberNodes();
        try {
            compareNodes(redisNodeBeat, memberNodes);
            // A successful comparison resets the limiter under LIMITER_NAME_SPACE and marks the
            // module HEALTH.
            MessageCallLimiterUtils.resetStandaloneFreqCheck(LIMITER_NAME_SPACE, TimeUnit.HOURS, ClusterMemberHealthConfig.getInstance().getMessageInterval());
            FineModuleHealthFactory.getRecorder().updateHealthInfo(FineHealthDetails.Type.CLUSTER_MEMBER_MODULE, FineHealthDetails.Level.HEALTH, "all right", FineHealthDetails.Priority.DANGER);
        } catch (Exception e) {
            FineModuleHealthFactory.getRecorder().updateHealthInfo(FineHealthDetails.Type.CLUSTER_MEMBER_MODULE, FineHealthDetails.Level.DEATH, CLUSTER_MEMBER_MODULE_DEATH_INFO, FineHealthDetails.Priority.DANGER);
            // The exception is rethrown wrapped so the loop's counter and
            // checkAllNodeConnectivityHealth both see the failure.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Reminder of member module abnormality
     */
    @Override
    public void activeHealthFix() {
        // The message interval from config is read in hours; when the limiter rejects the call, no
        // reminder is sent.
        if (!MessageCallLimiterUtils.callStandaloneFreqCheck(LIMITER_NAME_SPACE, TimeUnit.HOURS, ClusterMemberHealthConfig.getInstance().getMessageInterval())) {
            return;
        }
        this.inform(diffNode, jGroupsNode);
    }

    @Override
    public FineHealthDetails.Type key() {
        return FineHealthDetails.Type.CLUSTER_MEMBER_MODULE;
    }

    @Override
    public HealthClientMan man() {
        return new DefaultHealthClientMan();
    }

    /**
     * Argument order is the Redis-only node names first, then the view's node names, under the
     * member-error reminder id.
     */
    private void inform(String diffNodes, String jGroupsNodes) {
        List<String> args = new ArrayList<String>();
        args.add(diffNodes);
        args.add(jGroupsNodes);
        super.inform(ClusterMessageTemplate.CLUSTER_MEMBER_ERROR_REMINDER_ID.getId(), args);
    }

    /**
     * An empty view list skips the check, even if Redis has heartbeats; nodes present only in the
     * view never cause a failure.
     */
    private void compareNodes(Set<String> redisNodeIds, List<ClusterNode> jGroupsNodes) throws Exception {
        if (CollectionUtils.isEmpty(jGroupsNodes)) {
            return;
        }
        // This copy is taken before removeAll changes the caller's set, so the exception can still
        // list every Redis id.
        Set<String> redisNodeDiffMessage = new HashSet<String>(redisNodeIds);
        Set<String> jGroupsNodeIds = new HashSet<String>();
        for(ClusterNode node : jGroupsNodes){
            jGroupsNodeIds.add(node.getID());
        }
        // 只保留 redis 心跳中有、集群视图中没有的节点
        redisNodeIds.removeAll(jGroupsNodeIds);
        // Example: Redis {A,B,C} and view {A,B} leave {C}, so diffNode holds C's name and
        // jGroupsNode holds the names of A and B.
        if (CollectionUtils.isNotEmpty(redisNodeIds)) {
            StringBuilder nodes = new StringBuilder();
            for (String ids : jGroupsNodeIds) {
                // View nodes are named through the cluster view lookup.
                nodes.append(ClusterBridge.getView().getNodeById(ids).getName()).append(" ");
            }
            jGroupsNode = StringUtils.trim(nodes.toString());
            StringBuilder diffNodes = new StringBuilder();

            for (String redisNodeDiff : redisNodeIds) {
                // Redis-only ids are not in the view, so their names come from NodeBeatHelper.
                diffNodes.append(NodeBeatHelper.getInstance().getNodeName(redisNodeDiff)).append(" ");
            }
            diffNode = StringUtils.trim(diffNodes.toString());
            throw new RuntimeException(String.format("[Cluster] Cluster members may have errors. JGroupsNodes:%s, RedisNodes:%s.", jGroupsNodeIds, redisNodeDiffMessage));
        }
    }

}
