/*
 * Compares a newly seen cluster node against a reference node by running each registered probe
 * whose trait type both nodes carry, then stores the collected results on the compared node
 * through the persistence layer. Registration, unregistration and detection all lock the same
 * monitor, so the probe set cannot change while a detection iterates over it. Each detect call
 * clears the previous results before filling them probe by probe, so the stored trait reflects
 * only the latest run.
 */
package com.fr.cluster.engine.member.consistence;

import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.core.message.ConsistentMessage;
import com.fr.cluster.engine.member.consistence.probe.TraitConsistenceProbe;
import com.fr.cluster.engine.member.persistence.ClusterPersistence;
import com.fr.cluster.engine.member.traits.ConsistenceTrait;
import com.fr.log.FineLoggerFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 一致性检测器 以集群中的第一个节点为定准点,后面加入的节点会通过探针与该定准点进行信息对比以检测一致性问题.
 */
public final class FineConsistenceDetector implements ClusterConsistenceDetector {

    /**
     * Receives the per-node consistence trait; detect only writes to it and never reads it back.
     */
    private final ClusterPersistence persistence;

    private final Set<TraitConsistenceProbe> probes = new HashSet<>();

    /**
     * Results of the current run keyed by the probe's trait type name, for example "JAR"; a second
     * probe with the same interest type replaces the first one's entry.
     */
    private final Map<String, ConsistentMessage> consistenceMsgs = new HashMap<>();

    public FineConsistenceDetector(ClusterPersistence persistence) {
        this.persistence = persistence;
    }

    @Override
    public synchronized void registerProbe(TraitConsistenceProbe probe) {
        probes.add(probe);
    }

    @Override
    public synchronized void unregisterProbe(TraitConsistenceProbe probe) {
        probes.remove(probe);
    }

    @Override
    public synchronized void detect(ClusterNode refNode, ClusterNode compareNode) {
        //如果缺少要比较的节点
        if (compareNode == null) {
            FineLoggerFactory.getLogger().info("[Cluster] Can not detect a null node!");
            return;
        }

        //如果没有参考对象或者自己跟自己比
        if (refNode == null || refNode.getID().equals(compareNode.getID())) {
            FineLoggerFactory.getLogger().error("[Cluster] Reference node is not exists or is its self, terminate the detection and clear previous consistence result.");
            // 更新一致性信息
            persistence.updateNodeTrait(compareNode.getID(), new ConsistenceTrait(null));
            return;
        }
        //设置新的探测结果
        consistenceMsgs.clear();
        // With no probes registered nothing is persisted, and the node keeps whatever consistence
        // trait it already had.
        if (probes.size() > 0) {
            Iterator<TraitConsistenceProbe> iterator = probes.iterator();
            while (iterator.hasNext()) {
                TraitConsistenceProbe probe = iterator.next();
                String probeName = probe.getClass().getSimpleName();
                if (needDetect(refNode, compareNode, probe.interestType())) {
                    long detectStart = System.currentTimeMillis();
                    FineLoggerFactory.getLogger().info("[Cluster] Consistence probe:{} start analysis...", probeName);
                    // A failing probe is logged and leaves no entry for its type, while the
                    // remaining probes still run.
                    try {
                        consistenceMsgs.put(probe.interestType().name(), probe.analyze(refNode, compareNode));
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error("[Cluster] Consistence probe:{} was terminated by exception:{}.", probeName, e.getMessage());
                    }
                    FineLoggerFactory.getLogger().info("[Cluster] Consistence probe:{} complete analysis in {}ms.", probeName, System.currentTimeMillis() - detectStart);
                } else {
                    FineLoggerFactory.getLogger().info("[Cluster] Trait is not found at this pairs of nodes simultaneously for {} to detect.", probeName);
                }
            }
            // 更新一致性信息
            persistence.updateNodeTrait(compareNode.getID(), new ConsistenceTrait(consistenceMsgs));
        }
    }

    /**
     * A probe runs only when both nodes report its trait; a type missing on either side is skipped
     * and logged, not treated as a mismatch.
     */
    private boolean needDetect(ClusterNode refNode, ClusterNode compareNode, NodeTrait.Type type) {
        return refNode.getTrait(type) != null && compareNode.getTrait(type) != null;
    }
}
