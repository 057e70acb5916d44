/*
 * Watches for nodes leaving a Redis cluster state server. monitorSelf runs only when the state
 * server type is redis_cluster and asks the real-time detector which nodes have left. Subject to a
 * rate limiter whose interval, in hours, comes from RedisClusterMonitorConfig, it reports them as
 * one space-separated host:port string. When no node has left, the limiter for the namespace is
 * reset.
 */
package com.fr.cluster.engine.assist.monitor.impl.redis.cluster;

import com.fr.cluster.engine.assist.monitor.config.RedisClusterMonitorConfig;
import com.fr.cluster.engine.assist.monitor.impl.AbstractClusterMonitor;
import com.fr.cluster.engine.assist.monitor.message.MessageHandlerChain;
import com.fr.cluster.engine.assist.monitor.message.template.ClusterMessageTemplate;
import com.fr.health.assist.MessageCallLimiterUtils;
import com.fr.store.StateServerConfig;
import com.fr.store.detector.assist.RealTimeRedisClusterDetector;
import com.fr.third.redis.clients.jedis.HostAndPort;
import com.fr.third.springframework.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Redis集群节点离开监控
 */
public class RedisNodeLeftMonitor extends AbstractClusterMonitor {
    /**
     * The check and the reset both use this namespace, so they act on the same limiter state.
     */
    private static final String LIMITER_NAME_SPACE = "redis_cluster_node_left_limiter_namespace";
    private static final String REDIS_CLUSTER = "redis_cluster";

    public RedisNodeLeftMonitor() {
        super(new MessageHandlerChain());
    }

    @Override
    public void monitorSelf() {
        // 当状态服务器不是redis集群的时候 不需要监测
        if (!REDIS_CLUSTER.equals(StateServerConfig.getInstance().getType())) {
            return;
        }
        Set<HostAndPort> nodes = RealTimeRedisClusterDetector.getInstance().detectClusterNodesLeft();

        if (!CollectionUtils.isEmpty(nodes)) {
            // When callFreqCheck returns false, this round sends nothing and leaves the problem
            // flag unchanged, even though nodes are gone.
            boolean isFreq = MessageCallLimiterUtils.callFreqCheck(LIMITER_NAME_SPACE, TimeUnit.HOURS, RedisClusterMonitorConfig.getInstance().getMessageInterval());
            if (!isFreq) {
                return;
            }
            inform(nodes);
            return;
        }
        // Reached only when no node has left, so the limiter is cleared while the cluster is
        // whole.
        MessageCallLimiterUtils.resetFreqCheck(LIMITER_NAME_SPACE, TimeUnit.HOURS, RedisClusterMonitorConfig.getInstance().getMessageInterval());
    }

    private void inform(Set<HostAndPort> nodes) {
        // An empty or null set yields no message and leaves the problem flag unchanged.
        if (CollectionUtils.isEmpty(nodes)) {
            return;
        }
        List args = new ArrayList();
        StringBuffer sb = new StringBuffer();
        // Entries follow the set's iteration order. Hosts a and b on ports 7000 and 7001 give
        // "a:7000 b:7001 ", with the trailing space included.
        for (HostAndPort it : nodes) {
            sb.append(it.getHost());
            sb.append(":");
            sb.append(it.getPort());
            sb.append(" ");
        }
        // All nodes travel as one argument rather than one argument per node.
        args.add(String.valueOf(sb));
        inform(ClusterMessageTemplate.REDIS_NODES_LEFT_REMINDER_ID.getId(), args);
    }
}
