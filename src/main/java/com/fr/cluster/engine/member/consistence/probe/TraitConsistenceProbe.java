package com.fr.cluster.engine.member.consistence.probe;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.core.message.ConsistentMessage;

/**
 * 特征一致性探测器
 */
public interface TraitConsistenceProbe<T extends ConsistentMessage> {
    /**
     * 需要进行对比的类型
     *
     * @return 特征类型
     */
    NodeTrait.Type interestType();

    /**
     * 用来探测一致性的方法
     *
     * @param refNode
     * @param compareNode
     * @return 一致性结果
     */
    T analyze(ClusterNode refNode, ClusterNode compareNode);
}
