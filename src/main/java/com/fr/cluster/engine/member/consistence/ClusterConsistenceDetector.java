package com.fr.cluster.engine.member.consistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.engine.member.consistence.probe.TraitConsistenceProbe;

/**
 * 集群一致性检测器
 */
public interface ClusterConsistenceDetector {

    /**
     * 注册一个集群一致性探针
     *
     * @param probe
     */
    void registerProbe(TraitConsistenceProbe probe);

    /**
     * 注销一个集群一致性探针
     *
     * @param probe
     */
    void unregisterProbe(TraitConsistenceProbe probe);

    /**
     * 开始集群一致性检测
     *
     * @param refNode
     * @param compareNode
     */
    void detect(ClusterNode refNode, ClusterNode compareNode);
}
