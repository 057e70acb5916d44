/*
 * Checks that a Redis server given in a parameter collection answers as a single, non-cluster
 * node, and can save its host, port and password as the shared state service configuration. A
 * check parses the parameters into three instance fields, then opens a short-lived Jedis
 * connection that authenticates, does a write probe, pings and reads the cluster section of INFO.
 * pingAndSet then compares those fields with the stored RedisConfig and StateServerConfig before
 * writing them through Configurations.update. The fields live on the one shared instance and
 * persist between calls, so the compare and save steps rely on a check having just filled them.
 */
package com.fr.store.detector.impl;

import com.fr.config.Configuration;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;
import com.fr.store.StateServerConfig;
import com.fr.store.detector.Detector;
import com.fr.store.detector.assist.DefaultDetectorParameterCollection;
import com.fr.store.detector.assist.DetectorException;
import com.fr.store.detector.assist.DetectorParameterCollection;
import com.fr.store.detector.utils.DetectorUtils;
import com.fr.store.impl.redis.RedisConfig;
import com.fr.third.redis.clients.jedis.Jedis;
import com.fr.transaction.Configurations;
import com.fr.transaction.Worker;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class RedisDetector implements Detector {
    private static final String REDIS = "redis";
    /**
     * Used as both key and value of the write probe in connectionCheck; the key is deleted again
     * after a successful SET.
     */
    private static final String HI_FINE = "HI FINE!";
    private static final String OK = "OK";
    private static final String PONG = "PONG";
    /**
     * Field read from the "Cluster" INFO section; a value equal to CLUSTER_ENABLED_FLAG means the
     * server runs in cluster mode.
     */
    private static final String CLUSTER_ENABLED = "cluster_enabled";
    private static final String CLUSTER_ENABLED_FLAG = "1";
    private static final String REDIS_CLUSTER_INFO_SECTION = "Cluster";
    private static final String HOST_CONF_KEY = "host";
    private static final String PORT_CONF_KEY = "port";
    private static final String PWD_CONF_KEY = "password";

    /**
     * Last parsed parameters: written by parserParameters and read by testNewConnection,
     * duplicateCheck and setStateServiceConfig.
     */
    private String host = StringUtils.EMPTY;
    private int port = 0;
    private String password = StringUtils.EMPTY;

    /**
     * Volatile so that a thread seeing a non-null reference in the unlocked check also sees a
     * fully built object.
     */
    private static volatile RedisDetector instance;

    private RedisDetector() {

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static RedisDetector getInstance() {
        if (instance == null) {
            synchronized (RedisDetector.class) {
                if (instance == null) {
                    instance = new RedisDetector();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean accept(String type) {
        return REDIS.equals(type);
    }

    @Override
    public String getType() {
        return REDIS;
    }

    @Override
    public Detector build() {
        return getInstance();
    }


    /**
     * Reports only host and port from the stored RedisConfig; the password is not included.
     */
    @Override
    public DetectorParameterCollection getStateServiceConfig() {
        Map config = new HashMap(2);
        config.put(HOST_CONF_KEY, RedisConfig.getInstance().getHost());
        config.put(PORT_CONF_KEY, RedisConfig.getInstance().getPort());
        DetectorParameterCollection detectorParameterCollection = new DefaultDetectorParameterCollection();
        detectorParameterCollection.setConfig(config);
        return detectorParameterCollection;
    }

    @Override
    public boolean pingAndSet(DetectorParameterCollection parameterCollection) throws Exception {
        doDetector(parameterCollection);
        boolean hasChanged = duplicateCheck();
        setStateServiceConfig();
        return hasChanged;
    }

    @Override
    public void ping(DetectorParameterCollection parameterCollection) throws Exception {
        doDetector(parameterCollection);
    }

    /**
     * Each failed step throws DetectorException, so a closed service is rejected before parsing
     * and bad parameters are rejected before any connection is tried.
     */
    private void doDetector(DetectorParameterCollection parameterCollection) throws Exception {
        if (!parameterCollection.isOpen()) {
            throw new DetectorException("[StateService] Cannot test ping redis, while setting state service closed.");
        }
        if (!parserParameters(parameterCollection.getConfig())) {
            throw new DetectorException("[StateService] State service: redis configures exist wrong information, please check up configures.");
        }
        if (!testNewConnection()) {
            throw new DetectorException("[StateService] Fail to test connect redis state service.");
        }
    }

    /**
     * All three keys must be present, otherwise false is returned and the fields keep their
     * previous values. A password equal to the DEFAULT_PWD placeholder keeps the stored password,
     * so a submitted form that still shows the placeholder does not overwrite the real one.
     */
    private boolean parserParameters(Map config) {
        if (!config.containsKey(HOST_CONF_KEY) || !config.containsKey(PORT_CONF_KEY) || !config.containsKey(PWD_CONF_KEY)) {
            return false;
        }
        host = (String) config.get(HOST_CONF_KEY);
        // getIntegerByObject accepts Integer, String, Double, Float, BigDecimal or Long, so a port
        // given as "6379" or 6379.0 both become 6379.
        port = DetectorUtils.getIntegerByObject(config.get(PORT_CONF_KEY));
        if (DetectorUtils.DEFAULT_PWD.equals(config.get(PWD_CONF_KEY))) {
            password = RedisConfig.getInstance().getPassword();
        } else {
            password = (String) config.get(PWD_CONF_KEY);
        }
        return true;
    }

    /**
     * Any exception from connecting or from either check, including their DetectorException, is
     * logged and turned into false. The finally block closes the connection on both outcomes.
     */
    private boolean testNewConnection() throws Exception {
        Jedis jedis = null;
        try {
            try {
                jedis = new Jedis(host, port);
                // && short-circuits, so the cluster check only runs after the connection check
                // passes.
                return connectionCheck(jedis, password) && clusterNodeCheck(jedis);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return false;
            }
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }

    /**
     * AUTH is skipped for an empty password. The method either returns true or throws, so callers
     * never see false from it.
     */
    private boolean connectionCheck(Jedis jedis, String pwd) throws DetectorException {
        if (StringUtils.isNotEmpty(pwd)) {
            jedis.auth(pwd);
        }
        // The probe key is deleted only when SET replied OK.
        if (OK.equals(jedis.set(HI_FINE, HI_FINE))) {
            jedis.del(HI_FINE);
        }
        // A reply other than PONG means the server is not usable as a single node.
        if (!AssistUtils.equals(PONG, jedis.ping())) {
            throw new DetectorException("[StateService] Single redis server can not ping.");
        }
        return true;
    }


    /**
     * The INFO output holds lines such as "cluster_enabled:1"; Properties.load treats ':' as a
     * key/value separator, so this becomes key cluster_enabled with value "1" and the check
     * throws. A parse failure is logged and leaves the value empty, which counts as not clustered.
     */
    private boolean clusterNodeCheck(Jedis jedis) throws DetectorException {
        String configsStr = jedis.info(REDIS_CLUSTER_INFO_SECTION);
        Properties properties = new Properties();
        String cluster_enabled = "";
        try {
            properties.load(new StringReader(configsStr));
            if (properties.containsKey(CLUSTER_ENABLED)) {
                cluster_enabled = (String) properties.get(CLUSTER_ENABLED);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        if (StringUtils.equals(cluster_enabled, CLUSTER_ENABLED_FLAG)) {
            throw new DetectorException("single redis server can not config redis cluster node");
        }
        return true;
    }

    /**
     * True only when all five conditions hold: the password, host and port equal the stored
     * RedisConfig, the stored type is redis, and share mode is on.
     */
    private boolean duplicateCheck() {
        return StringUtils.equals(password, RedisConfig.getInstance().getPassword()) &&
                StringUtils.equals(host, RedisConfig.getInstance().getHost()) &&
                port == RedisConfig.getInstance().getPort() &&
                StringUtils.equals(REDIS, StateServerConfig.getInstance().getType()) &&
                StateServerConfig.getInstance().isShareMode();
    }


    /**
     * Writes the parsed fields and switches the state service to shared Redis mode in one update;
     * targets lists both config classes that run() changes.
     */
    private void setStateServiceConfig() {
        Configurations.update(new Worker() {
            @Override
            public void run() {
                RedisConfig.getInstance().setHost(host);
                RedisConfig.getInstance().setPort(port);
                RedisConfig.getInstance().setPassword(password);
                StateServerConfig.getInstance().setShareMode(true);
                StateServerConfig.getInstance().setType(REDIS);
            }

            @Override
            public Class<? extends Configuration>[] targets() {
                return new Class[]{StateServerConfig.class, RedisConfig.class};
            }
        });
    }

    /**
     * Unlike ping, this reads the stored RedisConfig rather than the parsed fields, and exceptions
     * from the checks propagate instead of becoming false. The local password hides the field of
     * the same name.
     */
    @Override
    public boolean testConnection() throws Exception {
        String password = RedisConfig.getInstance().getPassword();
        Jedis jedis = null;
        try {
            jedis = new Jedis(RedisConfig.getInstance().getHost(), RedisConfig.getInstance().getPort());
            return connectionCheck(jedis, password) && clusterNodeCheck(jedis);
        } finally {
            if (jedis != null) {
                jedis.close();
            }
        }
    }
}
