/*
 * Detects a Redis cluster as the state service and saves it. ping and pingAndSet run doDetector,
 * which requires open settings, parses hosts, ports and password into this singleton's fields,
 * then probes each node; pingAndSet then compares those fields with the stored configuration and
 * writes them in one configuration update. Since build and getInstance return the same instance,
 * these fields are shared by all callers and overwritten by each ping. getStateServiceConfig
 * reports live cluster nodes, and testConnection probes the nodes already stored.
 */
package com.fr.store.detector.impl;

import com.fr.config.Configuration;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.store.StateServerConfig;
import com.fr.store.detector.Detector;
import com.fr.store.detector.assist.DefaultDetectorParameterCollection;
import com.fr.store.detector.assist.DetectorException;
import com.fr.store.detector.assist.DetectorParameterCollection;
import com.fr.store.detector.assist.RealTimeRedisClusterDetector;
import com.fr.store.detector.utils.DetectorUtils;
import com.fr.store.impl.redis.HostAndPort;
import com.fr.store.impl.redis.RedisClusterConfig;
import com.fr.third.org.apache.commons.collections4.CollectionUtils;
import com.fr.third.redis.clients.jedis.JedisCluster;
import com.fr.third.redis.clients.jedis.JedisPoolConfig;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedisClusterDetector implements Detector {

    private static final String REDIS_CLUSTER = "redis_cluster";
    private static final String HI_FINE = "HI FINE!";
    private static final String OK = "OK";
    /**
     * Settings-map keys: hosts, ports and password must all be present in submitted settings,
     * while result is only written by getStateServiceConfig.
     */
    private static final String HOSTS_CONF_KEY = "hosts";
    private static final String PORTS_CONF_KEY = "ports";
    private static final String PWD_CONF_KEY = "password";
    private static final String RESULT_CONF_KEY = "result";

    /**
     * Connection timeout and socket timeout in milliseconds, plus the retry count, handed to every
     * JedisCluster this class opens.
     */
    private static final int CONNECTION_TIMEOUT = 15000;
    private static final int SO_TIMEOUT = 10000;
    private static final int MAX_ATTEMPTS = 5;

    /**
     * Limits for probe pools: at most one connection, none kept idle, and a borrow waits up to
     * 2000 ms.
     */
    private static final int MAX_IDLE = 0;
    private static final int MAX_TOTAL = 1;
    private static final int MIN_IDLE = 0;
    private static final int MAX_WAIT_MILLIS = 2000;

    /**
     * Nodes that passed the last testNewConnection, each with an empty result;
     * setStateServiceConfig saves this list.
     */
    private final List<HostAndPort> nodes = new ArrayList<HostAndPort>();
    /**
     * Parallel lists filled by parserParameters: index i of hosts pairs with index i of ports.
     */
    private List<String> hosts = new ArrayList<String>();
    private final List<Integer> ports = new ArrayList<Integer>();
    private String password = StringUtils.EMPTY;
    private static volatile RedisClusterDetector instance;

    private RedisClusterDetector() {
    }

    /**
     * Lazily creates the shared instance with double-checked locking on the volatile field, so
     * concurrent first calls still create only one.
     */
    public static RedisClusterDetector getInstance() {
        if (instance == null) {
            synchronized (RedisClusterDetector.class) {
                if (instance == null) {
                    instance = new RedisClusterDetector();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean accept(String type) {
        return REDIS_CLUSTER.equals(type);
    }

    @Override
    public String getType() {
        return REDIS_CLUSTER;
    }

    @Override
    public Detector build() {
        // Returns the singleton rather than a fresh detector, so built detectors share the parsed
        // fields.
        return getInstance();
    }

    @Override
    public DetectorParameterCollection getStateServiceConfig() {
        // Nodes come from a live cluster query; reachable nodes carry an empty result and failed
        // ones a localized error text.
        List<HostAndPort> nodes = (List<HostAndPort>) RealTimeRedisClusterDetector.getInstance().refreshRedisClusterNodes();
        List<String> hosts = new ArrayList<String>();
        List<Integer> ports = new ArrayList<Integer>();
        List<String> results = new ArrayList<String>();
        if (!CollectionUtils.isEmpty(nodes)) {
            for (HostAndPort node : nodes) {
                hosts.add(node.getHost());
                ports.add(node.getPort());
                results.add(node.getResult());
            }
        }
        // The three lists are parallel: for node a:7000 reachable and b:7001 failed, hosts is [a,
        // b], ports [7000, 7001] and results ["", error text]. No password or open flag is set.
        Map<String, Object> config = new HashMap<String, Object>(4);
        config.put(HOSTS_CONF_KEY, hosts);
        config.put(PORTS_CONF_KEY, ports);
        config.put(RESULT_CONF_KEY, results);
        DetectorParameterCollection collection = new DefaultDetectorParameterCollection();
        collection.setConfig(config);
        return collection;
    }

    @Override
    public boolean pingAndSet(DetectorParameterCollection collection) throws Exception {
        // doDetector throws on closed, incomplete or unreachable settings, so nothing is saved
        // then. duplicateCheck must run before saving, because afterwards it would compare the
        // stored settings with themselves.
        doDetector(collection);
        boolean sign = duplicateCheck();
        setStateServiceConfig();
        return sign;
    }

    @Override
    public void ping(DetectorParameterCollection collection) throws Exception {
        doDetector(collection);
    }

    /**
     * Checks run in order, and each later step relies on the fields the previous one filled.
     */
    private void doDetector(DetectorParameterCollection collection) throws Exception {
        if (!collection.isOpen()) {
            throw new DetectorException("[StateService] Cannot test ping redis cluster, while setting state service closed.");
        }
        if (!parserParameters(collection.getConfig())) {
            throw new DetectorException("[StateService] State service: redis cluster "
                    + "configures exist wrong information, please check up configures.");
        }
        if (!testNewConnection()) {
            throw new DetectorException("[StateService] Fail to test connect redis cluster state service.");
        }
    }

    /**
     * Returns false without touching any field if a key is missing; otherwise hosts takes the
     * submitted list itself and ports is rebuilt from scratch.
     */
    private boolean parserParameters(Map<String, Object> config) {
        if (!config.containsKey(HOSTS_CONF_KEY) || !config.containsKey(PORTS_CONF_KEY)
                || !config.containsKey(PWD_CONF_KEY)) {
            return false;
        }

        hosts = (List<String>) config.get(HOSTS_CONF_KEY);
        ports.clear();
        List<Object> parameterPorts = (List<Object>) config.get(PORTS_CONF_KEY);
        for (Object port : parameterPorts) {
            ports.add(DetectorUtils.getIntegerByObject(port));
        }
        // Later loops read hosts and ports by the same index, so they must be the same length;
        // this is checked only when assertions are enabled.
        assert hosts.size() == ports.size();
        // A password equal to this masked placeholder keeps the currently stored cluster password
        // instead of replacing it.
        if ("********".equals(config.get(PWD_CONF_KEY))) {
            this.password = RedisClusterConfig.getInstance().getPassword();
        } else {
            this.password = (String) config.get(PWD_CONF_KEY);
        }
        return true;
    }

    private boolean testNewConnection() {
        boolean sign = false;
        // Clearing first means nodes holds only the passes of this call. Example: hosts [h1, h2]
        // with h2 failing leaves nodes [h1] and returns true.
        nodes.clear();
        JedisPoolConfig jedisPoolConfig = generateJedisPoolConfig();
        JedisCluster jedisCluster = null;
        // Each host gets its own cluster client and probe; a failing host is logged and skipped,
        // so the result is true when at least one passes and false for an empty list.
        for (int i = 0; i < hosts.size(); i++) {
            try {
                com.fr.third.redis.clients.jedis.HostAndPort hostAndPort = new com.fr.third.redis.clients.jedis.HostAndPort(hosts.get(i), ports.get(i));
                if (StringUtils.isNotEmpty(password)) {
                    jedisCluster = new JedisCluster(hostAndPort, CONNECTION_TIMEOUT, SO_TIMEOUT, MAX_ATTEMPTS, password, jedisPoolConfig);
                } else {
                    jedisCluster = new JedisCluster(hostAndPort, CONNECTION_TIMEOUT, SO_TIMEOUT, MAX_ATTEMPTS, jedisPoolConfig);
                }
                checkClusterStatus(jedisCluster);
                nodes.add(new HostAndPort(hosts.get(i), ports.get(i), ""));
                sign = true;
            } catch (Exception e) {
                // 单个节点连接失败时继续检测其余节点
                FineLoggerFactory.getLogger().error(e,
                        "[StateService] Fail to test connect redis: {}:{}, Exception message: {}.",
                        hosts.get(i), ports.get(i), e.getMessage());
            } finally {
                if (jedisCluster != null) {
                    jedisCluster.close();
                    // Resetting to null keeps the next iteration's finally from closing this
                    // client again if the next constructor throws.
                    jedisCluster = null;
                }
            }
        }
        return sign;
    }

    /**
     * Password, node collection compared ignoring order, stored type and share mode must all match
     * the stored configuration.
     */
    private boolean duplicateCheck() {
        return StringUtils.equals(password, RedisClusterConfig.getInstance().getPassword())
                && CollectionUtils.isEqualCollection(nodes, RedisClusterConfig.getInstance().getNodes())
                && StringUtils.equals(REDIS_CLUSTER, StateServerConfig.getInstance().getType())
                && StateServerConfig.getInstance().isShareMode();

    }

    private void setStateServiceConfig() {
        // All four settings are written inside one update whose targets name both configuration
        // classes touched.
        Configurations.update(new Worker() {
            @Override
            public void run() {
                RedisClusterConfig.getInstance().setNodes(RedisClusterDetector.this.nodes);
                RedisClusterConfig.getInstance().setPassword(RedisClusterDetector.this.password);
                StateServerConfig.getInstance().setShareMode(true);
                StateServerConfig.getInstance().setType(REDIS_CLUSTER);
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{StateServerConfig.class, RedisClusterConfig.class};
            }
        });
    }

    private void checkClusterStatus(JedisCluster jedisCluster) throws Exception {
        // A successful write is undone at once so the probe key does not remain; a failed write is
        // not an error by itself.
        if (OK.equals(jedisCluster.set(HI_FINE, HI_FINE))) {
            jedisCluster.del(HI_FINE);
        }
        // Only the echo reply decides health: any other reply throws, which callers treat as a
        // failed node.
        if (!HI_FINE.equals(jedisCluster.echo(HI_FINE))) {
            throw new DetectorException("[StateService]  Jedis Cluster responses exception.");
        }
    }

    private JedisPoolConfig generateJedisPoolConfig() {
        JedisPoolConfig jedisPoolConfig = new JedisPoolConfig();
        jedisPoolConfig.setMaxIdle(MAX_IDLE);
        jedisPoolConfig.setMaxTotal(MAX_TOTAL);
        jedisPoolConfig.setMinIdle(MIN_IDLE);
        jedisPoolConfig.setMaxWaitMillis(MAX_WAIT_MILLIS);
        jedisPoolConfig.setTestOnBorrow(true);

        return jedisPoolConfig;
    }

    @Override
    public boolean testConnection() {
        boolean sign = false;
        String password = RedisClusterConfig.getInstance().getPassword();
        List<String> hosts = new ArrayList<String>();
        List<HostAndPort> servers = RedisClusterConfig.getInstance().getNodes();
        List<Integer> ports = new ArrayList<Integer>();
        if (!CollectionUtils.isEmpty(servers)) {
            for (HostAndPort server : servers) {
                hosts.add(server.getHost());
                ports.add(server.getPort());
            }
        }
        JedisPoolConfig jedisPoolConfig = generateJedisPoolConfig();
        JedisCluster jedisCluster = null;
        for (int i = 0; i < hosts.size(); i++) {
            try {
                com.fr.third.redis.clients.jedis.HostAndPort hostAndPort = new com.fr.third.redis.clients.jedis.HostAndPort(hosts.get(i), ports.get(i));
                if (StringUtils.isNotEmpty(password)) {
                    jedisCluster = new JedisCluster(hostAndPort, CONNECTION_TIMEOUT, SO_TIMEOUT, MAX_ATTEMPTS, password, jedisPoolConfig);
                } else {
                    jedisCluster = new JedisCluster(hostAndPort, CONNECTION_TIMEOUT, SO_TIMEOUT, MAX_ATTEMPTS, jedisPoolConfig);
                }
                checkClusterStatus(jedisCluster);
                sign = true;
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e,
                        "[StateService] Fail to test connect redis: {}:{}, Exception message: {}.",
                        hosts.get(i), ports.get(i), e.getMessage());
                return false;
            } finally {
                if (jedisCluster != null) {
                    jedisCluster.close();
                }
            }
        }
        return sign;
    }
}
