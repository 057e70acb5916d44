package com.fr.store.detector.assist;

import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.store.detector.utils.DetectorUtils;
import com.fr.store.impl.accessor.api.impl.FineJedisClusterPool;
import com.fr.store.impl.redis.HostAndPort;
import com.fr.store.impl.redis.RedisClusterDetectResult;
import com.fr.third.redis.clients.jedis.Jedis;
import com.fr.third.redis.clients.jedis.JedisCluster;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Lazily created singleton. It reads the node table of the live cluster from FineJedisClusterPool
 * and sorts the nodes into reachable and failed.
 */
public class RealTimeRedisClusterDetector {

    /**
     * Matches an IPv4 address with each octet 0-255, a colon, then a port 1-65535. Hostnames and
     * IPv6 addresses never match, so such nodes are dropped.
     */
    private static final String IP_AND_PORT_REGEX = "((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5])\\.){3}"
            + "(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5])"
            + ":(6553[0-5]|655[0-2][0-9]{1}|65[0-4][0-9]{2}|6[0-4][0-9]{3}|[1-5][0-9]{4}|[1-9][0-9]{0,3})";

    private static final String LINE_FEED = "\n";

    private static final String SEMICOLON_SEPARATOR = ":";

    private static final String FAIL_MARK = "fail";

    /**
     * volatile, so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile RealTimeRedisClusterDetector instance;

    private RealTimeRedisClusterDetector() {
    }

    /**
     * The second null check inside the lock stops two racing threads from each creating an
     * instance.
     */
    public static RealTimeRedisClusterDetector getInstance() {
        if (instance == null) {
            synchronized (RealTimeRedisClusterDetector.class) {
                if (instance == null) {
                    instance = new RealTimeRedisClusterDetector();
                }
            }
        }
        return instance;
    }

    /**
     * this method used to check every single redis node in the cluster.
     *
     * @return Collection of {@code HostAndPort} include all redis service nodes
     */
    public Collection<HostAndPort> refreshRedisClusterNodes() {
        // Returns an empty result when the pool holds no cluster, because both helper calls then
        // return empty sets.
        JedisCluster jedisCluster = FineJedisClusterPool.getJedisCluster();
        Set<com.fr.third.redis.clients.jedis.HostAndPort> clusterNodesAll = getJedisClusterNodesAll(jedisCluster);
        Set<com.fr.third.redis.clients.jedis.HostAndPort> clusterNodesFailed = getJedisClusterNodesFailed(jedisCluster);
        // 移除失败节点之后，集群节点可使用
        clusterNodesAll.removeAll(clusterNodesFailed);
        // The shared result is cleared first, so it holds only this call's nodes. Healthy nodes
        // are added with an empty mark.
        RedisClusterDetectResult.getInstance().clear();
        for (com.fr.third.redis.clients.jedis.HostAndPort node : clusterNodesAll) {
            RedisClusterDetectResult.getInstance().add(new HostAndPort(node.getHost(), node.getPort(), ""));
        }
        // Failed nodes are added after the healthy ones and carry a localized error text as their
        // result.
        for (com.fr.third.redis.clients.jedis.HostAndPort failedNode : clusterNodesFailed) {
            RedisClusterDetectResult.getInstance().add(new HostAndPort(
                    failedNode.getHost(),
                    failedNode.getPort(),
                    InterProviderFactory.getProvider().getLocText("Fine-Core_Cluster_Status_Server_Redis_Cluster_Error")
            ));
        }
        // Returns the shared result's server list, not a copy built here.
        return RedisClusterDetectResult.getInstance().getServers();
    }

    /**
     * find out the loss node when redis cluster error occurs,we just detect it without do any thing
     *
     * @return Set of {@code HostAndPort} which are the loss nodes
     */
    public Set<com.fr.third.redis.clients.jedis.HostAndPort> detectClusterNodesLeft() {
        // Read-only check. It logs the failed nodes but does not touch RedisClusterDetectResult.
        JedisCluster jedisCluster = FineJedisClusterPool.getJedisCluster();
        return getJedisClusterNodesFailed(jedisCluster);
    }


    /**
     * find all nodes information fo redis cluster,parse the output information of connection, mark=""
     *
     * @param jedisCluster JedisCluster object used to connect to a redis cluster instance
     * @return Collection of {@code HostAndPort} include all redis service nodes of the cluster
     */
    private Set<com.fr.third.redis.clients.jedis.HostAndPort> getJedisClusterNodesAll(JedisCluster jedisCluster) {
        // Stays empty when jedisCluster is null.
        Set<com.fr.third.redis.clients.jedis.HostAndPort> clusterNodesAll = new HashSet<com.fr.third.redis.clients.jedis.HostAndPort>();
        if (jedisCluster != null) {
            // Any slot's connection works, because the cluster-nodes reply describes the whole
            // cluster. Slot 1 is just a fixed choice.
            Jedis jedis = jedisCluster.getConnectionFromSlot(1);
            try {
                String clusterNodes = jedis.clusterNodes();
                clusterNodesAll = parseLocalNodes(clusterNodes, "");
            } finally {
                jedis.close();
            }
        }
        return clusterNodesAll;
    }

    /**
     * find all nodes information fo redis cluster,parse the output information of connection, mark=""
     *
     * @param jedis Jedis object used to connect to a redis cluster instance
     * @return Collection of {@code HostAndPort} include all redis service nodes of the cluster
     */
    public Set<com.fr.third.redis.clients.jedis.HostAndPort> getJedisClusterNodesAll(Jedis jedis) {
        // Closes the given connection, so callers must not use it afterwards.
        try {
            String clusterNodes = jedis.clusterNodes();
            return parseLocalNodes(clusterNodes, "");
        } finally {
            jedis.close();
        }
    }

    /**
     * find out the failed node of the cluster , which mark=fail
     *
     * @param jedisCluster JedisCluster object used to connect to a redis cluster instance
     * @return Collection of {@code HostAndPort} include all failed redis service nodes of the cluster
     */
    private Set<com.fr.third.redis.clients.jedis.HostAndPort> getJedisClusterNodesFailed(JedisCluster jedisCluster) {
        Set<com.fr.third.redis.clients.jedis.HostAndPort> clusterNodesFailed = new HashSet<com.fr.third.redis.clients.jedis.HostAndPort>();
        if (jedisCluster != null) {
            // A second cluster-nodes call on a new connection. Its output can differ from the one
            // used to list all nodes.
            Jedis jedis = jedisCluster.getConnectionFromSlot(1);
            try {
                String clusterNodes = jedis.clusterNodes();
                clusterNodesFailed = parseLocalNodes(clusterNodes, FAIL_MARK);
            } finally {
                jedis.close();
            }
            for (com.fr.third.redis.clients.jedis.HostAndPort node : clusterNodesFailed) {
                FineLoggerFactory.getLogger().error("Attention:redis cluster node " + node.toString() + " were left. ");
            }
        }
        return clusterNodesFailed;
    }

    /**
     * parse the output information of connection to an object of redis cluster ,
     * use local markable infos
     *
     * @param nodes redis cluster connection ,output original string of all cluster nodes
     * @param mark  markable infos of nodes
     * @return Collection of {@code HostAndPort} include all collected nodes from parsing original cluster nodes
     */
    private Set<com.fr.third.redis.clients.jedis.HostAndPort> parseLocalNodes(String nodes, String mark) {
        // Each line of the cluster-nodes reply describes one node.
        Set<com.fr.third.redis.clients.jedis.HostAndPort> regexedFailedNodes = new HashSet<com.fr.third.redis.clients.jedis.HostAndPort>();
        String[] clusterNodeArr = nodes.split(LINE_FEED);
        for (String clusterNode : clusterNodeArr) {
            // This is a plain substring test. An empty mark matches every line, so "" selects all
            // nodes; "fail" selects any line containing that text anywhere.
            if (clusterNode.contains(mark)) {
                String regexedString = DetectorUtils.findFirstMatchString(IP_AND_PORT_REGEX, clusterNode);
                // Lines with no valid IPv4:port match yield null and are skipped.
                com.fr.third.redis.clients.jedis.HostAndPort failedNode = DetectorUtils.findFirstIPAndPortFromString(regexedString, SEMICOLON_SEPARATOR);
                if (failedNode != null) {
                    regexedFailedNodes.add(failedNode);
                }
            }
        }
        return regexedFailedNodes;
    }

}
