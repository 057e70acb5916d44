/*
 * Reports a crashed cluster node. monitor asks the master-node extension whether the current
 * member is master, and only then sends the given node's name through the crash reminder template.
 * On non-master members it returns without touching the problem flag.
 */
package com.fr.cluster.engine.assist.monitor.impl.crash;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.assist.monitor.impl.AbstractClusterMonitor;
import com.fr.cluster.engine.assist.monitor.message.MessageHandlerChain;
import com.fr.cluster.engine.assist.monitor.message.template.ClusterMessageTemplate;
import com.fr.cluster.engine.member.ClusterMemberModule;
import com.fr.cluster.extension.ClusterExtensionLoader;
import com.fr.cluster.extension.MasterNodeExtension;

import java.util.ArrayList;
import java.util.List;

/**
 * 集群节点宕机监控
 */
public class ClusterCrashMonitor extends AbstractClusterMonitor {

    private final MasterNodeExtension EXTENSION;

    public ClusterCrashMonitor() {
        super(new MessageHandlerChain());
        this.EXTENSION = ClusterExtensionLoader.getInstance().getMasterExtension();
    }

    @Override
    public void monitor(ClusterNode node) {
        // 获取当前节点
        ClusterNode currNode = ClusterMemberModule.getClusterView().getCurrent();
        // 当前节点不是MASTER不需要处理
        if (!this.EXTENSION.isMaster(currNode)) {
            return;
        }

        String name = node.getName();
        // The template receives a single argument, the crashed node's name.
        List list = new ArrayList();
        list.add(name);
        inform(ClusterMessageTemplate.CLUSTER_CRASH_REMINDER_ID.getId(), list);
    }
}
