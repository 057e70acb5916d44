/*
 * Answers which cluster node is master and whether a given node is it. The choice is handed to a
 * MasterNodeChooseStrategy, and each call is guarded by a cluster lock obtained for this class.
 * init runs a first lookup so that a master is chosen at start-up. clear releases the stored
 * master only when the current node holds it, then drops the strategy. Failures are logged and
 * reported as false or null rather than thrown.
 */
package com.fr.cluster.extension;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.extension.strategy.MasterNodeChooseStrategy;
import com.fr.cluster.extension.strategy.impl.DefaultMasterChooseStrategy;
import com.fr.cluster.lock.ClusterLock;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

public class MasterNodeExtension {

    private MasterNodeChooseStrategy strategy = new DefaultMasterChooseStrategy();

    private ClusterLock lock = ClusterBridge.getLockFactory().get(MasterNodeExtension.class);

    public MasterNodeExtension() {
    }

    public MasterNodeExtension(MasterNodeChooseStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Compares IDs, not node objects. With no master (null) the answer is false, and any exception
     * is logged and also yields false.
     */
    public boolean isMaster(ClusterNode node) {
        try {
            lock.lock();
            ClusterNode master = getMasterNode();
            if (master == null) {
                return false;
            }
            String id = master.getID();
            return StringUtils.equals(node.getID(), id);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            lock.unlock();
        }
        return false;
    }

    public ClusterNode getMasterNode() {
        try {
            lock.lock();
            return strategy.getMasterNode();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            lock.unlock();
        }
        return null;
    }

    public void init() {
        // 根据策略获取master节点，并且选择主节点
        getMasterNode();
    }

    public void clear() {
        try {
            lock.lock();
            if (isMaster(ClusterBridge.getView().getCurrent())) {
                strategy.clear();
            }
            strategy = null;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }
}
