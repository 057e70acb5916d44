/*
 * Decides whether cluster members are alive by reading heartbeat entries from the member publish
 * center. alive treats the current node as alive and compares any other member's published
 * heartbeat with the expected value. isExistOtherNode checks the live view first. Only if the view
 * holds no other member does it fall back to every node stored in the database, checking each one
 * with alive.
 */
package com.fr.cluster.engine.core;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.MemberDetector;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.member.persistence.ClusterDBPersistence;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.util.Arrays;
import java.util.List;

public class ClusterMemberDetector implements MemberDetector {

    private static final ClusterMemberDetector INSTANCE = new ClusterMemberDetector();

    /**
     * A member whose entry under this key is missing or holds anything other than HEART_VALUE is
     * reported as not alive.
     */
    public static final String HEART_BEAT = "__node__heartbeat__";

    public static final String HEART_VALUE = "ok";

    public static final int HEART_TTL = 6000;

    private ClusterMemberDetector() {

    }

    public static ClusterMemberDetector getInstance() {
        return INSTANCE;
    }

    /**
     * 检测指定节点是否存活
     *
     * @param memberNode 待检测节点
     * @return 是否存活
     */
    @Override
    public boolean alive(ClusterNode memberNode) {
        // 如果与当前的节点id一致，认为它的存活状态是true
        if (MachineMarker.currentID().equals(memberNode.getID())) {
            return true;
        }
        // 获取指定节点的心跳检测发布状态
        String state = ClusterBridge.getMemberPublishCenter().getPublishMessage(HEART_BEAT, memberNode.getID());

        // 关于返回对心跳检测的处理
        boolean alive = StringUtils.equals(state, HEART_VALUE);

        // A null state gives false, since StringUtils.equals compares null without throwing. Each
        // check is logged at info level.
        FineLoggerFactory.getLogger().info("[Cluster] Detector node name {} id {} is {}.",
                memberNode.getName(), memberNode.getID(), alive);

        return alive;
    }

    /**
     * 该方法会检测集群中其他成员数目是否大于0
     * 首先会从集群view中去除自身的节点
     * 如果个数大于零，返回true
     * 否则，从数据库全量节点信息中取出节点信息，判断其对应的状态，
     * 判断是否非自身节点是true，
     * 返回true，否则综合认为其他集群节点都不存活，返回false
     *
     * @return 是否存在其他节点
     */
    @Override
    public boolean isExistOtherNode() {
        String nodeId = MachineMarker.currentID();
        // The remove just below changes the returned list, so listMemberNodesIds must return a
        // modifiable list.
        List<String> ids = ClusterBridge.getView().listMemberNodesIds();
        // 去除自身的节点存活记录
        ids.remove(nodeId);

        // 当除却自身的节点存活记录个数大于0时，认为存在其他节点
        if (ids.size() > 0) {
            return true;
        }

        // 从数据库获取全量节点信息
        List<ClusterNode> nodes = Arrays.asList(ClusterDBPersistence.getInstance().getAll());
        // Example: the view holds only this node, and the database holds A (self) and B. A is
        // skipped, and the result is true only if B's heartbeat reads ok.
        for (ClusterNode node : nodes) {
            // 当节点不是自身节点，并且存活，返回集群中存在其他节点
            if (!nodeId.equals(node.getID()) && this.alive(node)) {
                FineLoggerFactory.getLogger().info("[Cluster] Node {} is alive.", node.getID());
                return true;
            }
        }
        return false;
    }
}
