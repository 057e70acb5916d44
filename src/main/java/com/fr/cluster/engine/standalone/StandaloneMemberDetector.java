/*
 * Liveness check for standalone mode: a node counts as alive only when its id equals the local
 * machine marker id, and no other node is ever reported.
 */
package com.fr.cluster.engine.standalone;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.MemberDetector;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.stable.StringUtils;

/**
 * standalone模式下感知节点是否存活，只有本节点视为存活
 */
public class StandaloneMemberDetector implements MemberDetector {
    @Override
    public boolean alive(ClusterNode clusterNode) {
        return StringUtils.equals(MachineMarker.currentID(), clusterNode.getID());
    }

    @Override
    public boolean isExistOtherNode() {
        return false;
    }
}
