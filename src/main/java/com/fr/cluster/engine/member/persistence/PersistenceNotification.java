/*
 * Keeps this machine's node record persisted when its entry in the replicated node map changes.
 * When an entry for this machine's ID arrives and differs from the last copy, entrySet refreshes
 * the node's heartbeat and writes the node to properties. It then stores a clone of the node as
 * the new baseline. The other callbacks do nothing.
 */
package com.fr.cluster.engine.member.persistence;

import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.member.beat.alive.AliveNode;
import com.fr.cluster.engine.member.beat.alive.AliveNodeConstants;
import com.fr.cluster.engine.member.beat.alive.AliveNodeHelper;
import com.fr.log.FineLoggerFactory;
import com.fr.third.jgroups.Address;
import com.fr.third.jgroups.View;
import com.fr.third.jgroups.blocks.ReplicatedHashMap;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PersistenceNotification implements ReplicatedHashMap.Notification<String, FineClusterNode> {

    /**
     * Read once at construction; entrySet ignores every entry whose ID differs from this one.
     */
    private final String currentId = MachineMarker.currentID();
    /**
     * A null baseline makes entrySet return at once, so a listener built with null never acts.
     */
    private FineClusterNode last = null;

    public PersistenceNotification(FineClusterNode last) {
        if (last != null) {
            FineLoggerFactory.getLogger().info("[Cluster] PersistenceNotification-last node init!");
            this.last = last;
            printLastNodeInfo();
        }
    }

    private void printLastNodeInfo() {
        FineLoggerFactory.getLogger().info("[Cluster] PersistenceNotification-last node info: [name= {}, id= {}, ip= {}, port= {}].", last.getName(), last.getID(), last.getIP(), last.getHttpPort());
    }

    @Override
    public void entrySet(String key, FineClusterNode node) {
        // This unlocked pre-check is repeated under the lock, so two concurrent updates cannot
        // both persist the same change.
        if (last == null || !node.getID().equals(currentId) || last.equals(node)) {
            return;
        }

        synchronized (this) {
            if (last == null || !node.getID().equals(currentId) || last.equals(node)) {
                return;
            }

            // 当前节点信息变化后，刷新心跳
            AliveNodeHelper.beat(new AliveNode(node.getID(), node.getIP()), AliveNodeConstants.ALIVE_NODE_EXPIRE_TIME, TimeUnit.MILLISECONDS);
            FineLoggerFactory.getLogger().info("[Cluster] PersistenceNotification-last node update!");
            NodePersistenceUtils.persistNodeToProperties(node);
            printLastNodeInfo();
            try {
                // A clone is stored so that later edits to the map's object do not change the
                // baseline used by equals. If cloning fails, the old baseline stays, and the next
                // equal update is persisted again.
                last = node.clone();
            } catch (CloneNotSupportedException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            printLastNodeInfo();
        }
    }

    @Override
    public void entryRemoved(String key) {

    }

    @Override
    public void viewChange(View view, List<Address> list, List<Address> list1) {

    }

    @Override
    public void contentsSet(Map<String, FineClusterNode> map) {

    }

    @Override
    public void contentsCleared() {

    }
}
