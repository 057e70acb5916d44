/*
 * Checks whether cluster nodes agree on the current time and raises a reminder when they do not. A
 * non-master node compares its clock with the master's through monitorSelf, while the master
 * checks one node through monitor or every other node through monitorAll. Each check reads the
 * remote time sumCount times through the ClusterTimeMeasureTicket singleton, which points its RPC
 * target at the node ID before each read. If too few samples fall within the permitted error, it
 * logs an error, stores the average deviation and sends a CLUSTER_TIME_REMINDER_ID message through
 * the handler chain.
 */
package com.fr.cluster.engine.assist.monitor.impl.time;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.assist.monitor.config.ClusterTimeMonitorConfig;
import com.fr.cluster.engine.assist.monitor.impl.AbstractClusterMonitor;
import com.fr.cluster.engine.assist.monitor.message.MessageHandlerChain;
import com.fr.cluster.engine.assist.monitor.message.template.ClusterMessageTemplate;
import com.fr.cluster.engine.member.ClusterMemberModule;
import com.fr.cluster.extension.ClusterExtensionLoader;
import com.fr.cluster.extension.MasterNodeExtension;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * To detect each cluster node have the uniform time.
 */
public class ClusterTimeMonitor extends AbstractClusterMonitor {

    /**
     * Divisor that turns the stored millisecond deviation into whole seconds for the reminder
     * text, so 2500 ms is reported as 2.
     */
    private static final long ONE_SECOND_MILLISECONDS = 1000L;

    private final ClusterTimeMeasure TIME_MEASURE;
    private final MasterNodeExtension EXTENSION;
    /**
     * Average deviation in milliseconds from the most recent failing check. inform reads it after
     * isTimeInconsistent has set it, and a passing check leaves the old value in place.
     */
    private Long timeDeviation = 0L;

    public ClusterTimeMonitor() {
        super(new MessageHandlerChain());
        TIME_MEASURE = ClusterTimeMeasureTicket.getInstance();
        EXTENSION = ClusterExtensionLoader.getInstance().getMasterExtension();
    }

    @Override
    public void monitorSelf() {
        // The master never checks itself here; only other nodes compare their clock with the
        // master's.
        if (!EXTENSION.isMaster(ClusterMemberModule.getClusterView().getCurrent())) {
            detectTimeAsSlave();
        }
    }

    @Override
    public void monitor(ClusterNode node) {
        detectTimeAsMaster(node);
    }

    @Override
    public void monitorAll() {
        final ClusterNode node = ClusterMemberModule.getClusterView().getCurrent();
        // Excludes the current node by ID, so the master does not measure against its own clock.
        for (ClusterNode other : ClusterMemberModule.getClusterView().listNodes(new Filter<ClusterNode>() {
            @Override
            public boolean accept(ClusterNode otherNode) {
                return !StringUtils.equals(node.getID(), otherNode.getID());
            }
        })) {
            detectTimeAsMaster(other);
        }
    }

    private void detectTimeAsMaster(ClusterNode node) {
        // The node ID is passed as the IP that the time measure switches its RPC target to.
        String nodeIp = node.getID();
        String nodeName = node.getName();
        ClusterTimeMonitorConfig config = ClusterTimeMonitorConfig.getInstance();
        if (isTimeInconsistent(config.getSumCount(), config.getPermitCount(), config.getPermitError(), nodeIp)) {
            // when time is inconsistent
            this.inform(ClusterMemberModule.getClusterView().getCurrent().getName(), nodeName);
        }
    }

    private void detectTimeAsSlave() {
        ClusterNode masterNode = EXTENSION.getMasterNode();
        // With no known master, the check is skipped after a warning instead of measuring.
        if (masterNode == null) {
            FineLoggerFactory.getLogger().warn("[Cluster] Master node is null.");
            return;
        }
        String currentName = ClusterMemberModule.getClusterView().getCurrent().getName();
        ClusterTimeMonitorConfig config = ClusterTimeMonitorConfig.getInstance();
        if (isTimeInconsistent(config.getSumCount(), config.getPermitCount(), config.getPermitError(), masterNode.getID())) {
            // when time is inconsistent
            this.inform(currentName, masterNode.getName());
        }
    }


    /**
     * The arguments go in the order current name, other name, seconds, and the template pairs them
     * with its placeholder keys by position.
     */
    private void inform(String currentName, String otherName) {
        List<String> list = new ArrayList<String>();
        list.add(currentName);
        list.add(otherName);
        list.add(String.valueOf(timeDeviation / ONE_SECOND_MILLISECONDS));
        this.inform(ClusterMessageTemplate.CLUSTER_TIME_REMINDER_ID.getId(), list);
    }

    private boolean isTimeInconsistent(int sumCount, int permitCount, long permitError, String nodeIp) {
        int permitTimes = 0;
        long cumulativeDeviation = 0;
        for (int i = 0; i < sumCount; i++) {
            long startTime = System.currentTimeMillis();
            long otherTime = TIME_MEASURE.getCurrentTime(nodeIp);
            long endTime = System.currentTimeMillis();
            // Assumes the remote reading happened halfway through the call, so a start of 1000 and
            // an end of 1010 give 5.
            long halfRoundTripTime = (endTime - startTime) / 2;
            // A sample passes when the remote time plus half the round trip lies strictly within
            // permitError of endTime. With permitError 1000, a remote time of 1500 and an end of
            // 1010, the value 1505 is inside (10, 2010).
            if (isPermitInTimeScope(otherTime, endTime, halfRoundTripTime, permitError)) {
                permitTimes++;
            }
            // Deviation is measured against the estimated moment of the remote read, start plus
            // half. With the numbers above this gives |1005 - 1500| = 495.
            cumulativeDeviation += Math.abs(startTime + halfRoundTripTime - otherTime);
        }
        // This is integer division, so sumCount must be positive; a sumCount of zero throws
        // ArithmeticException.
        long averageDeviation = cumulativeDeviation / sumCount;

        if (permitTimes < permitCount) {
            FineLoggerFactory.getLogger().error("[Cluster] Inconsistent time of each node in the cluster.");
            // record only as used on error, don't bother at normal times
            timeDeviation = averageDeviation;
        }
        // A node is reported when fewer than permitCount of the sumCount samples passed.
        return permitTimes < permitCount;
    }

    private boolean isPermitInTimeScope(long otherTime, long endTime, long halfRoundTripTime, long permitError) {
        return otherTime + halfRoundTripTime > endTime - permitError && otherTime + halfRoundTripTime < endTime + permitError;
    }
}
