/*
 * Persisted cluster engine settings, stored through the configuration framework. Most settings are
 * strings in the params map: getParam treats a blank entry as missing and returns a default, and
 * setParam writes each value inside a Configurations.update unit. Start ports and the auth value
 * are separate holders. initialize seeds the multicast addresses, cluster ID and name from the
 * database identifier, and sets the encrypt flag only when it is unset. A listener registered when
 * the class loads revalidates this configuration on SYNC_CONFIG.
 */
package com.fr.cluster.engine.base;

import com.fr.cluster.base.ClusterConfig;
import com.fr.cluster.base.ClusterConnectionProtocol;
import com.fr.cluster.base.ClusterNCSelectionStrategy;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.MapConf;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.ListenerAdaptor;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;
import com.fr.transaction.Configurations;
import com.fr.transaction.ValidateProxy;
import com.fr.transaction.WorkerAdaptor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class FineClusterConfig extends DefaultConfiguration implements ClusterConfig {
    /**
     * Cached after the first getInstance call, which fetches it from ConfigContext.
     */
    private static FineClusterConfig INSTANCE;

    //保存配置用到的键
    private static final String G_M_CAST_ADDRESS = "GlobalMCastAddress";
    private static final String L_M_CAST_ADDRESS = "LocalMCastAddress";
    private static final String CLUSTER_NAME = "clusterName";
    private static final String CLUSTER_ID = "clusterID";
    /**
     * setClusterIdentifier appends the ID, so ID 123 gives the name "__fine__cluster__123".
     */
    private static final String DEFAULT_CLUSTER_NAME = "__fine__cluster__";
    /**
     * Fallback for both the global and the local multicast address when the stored value is blank.
     */
    private static final String DEFAULT_G_M_CAST_ADDRESS = "226.1.1.2";

    private static final String CLUSTER = "cluster";
    private static final String PROTOCOL = "protocol";
    private static final String TCP = "tcp";
    private static final String NC_STRATEGY = ("nc_strategy");
    private static final String IS_ENCRYPT = "encrypt";

    //某种协议栈下tcp的起始端口
    @Identifier("startPorts")
    private MapConf<Map<String, Integer>> startPorts = Holders.map(new HashMap<String, Integer>(), String.class, Integer.class);
    /**
     * Holds every string setting keyed by the constants above.
     */
    @Identifier("params")
    private MapConf<Map<String, String>> params = Holders.map(new HashMap<String, String>(), String.class, String.class);
    @Identifier("authValue")
    private Conf<String> authValue = Holders.simple("");

    static {
        // Registered once when the class loads; on SYNC_CONFIG it validates only this
        // configuration class, passing an empty list.
        EventDispatcher.listen(ClusterCommand.SYNC_CONFIG, new ListenerAdaptor() {
            @Override
            protected void on(Event event) {
                Set validateConfigs = new HashSet();
                validateConfigs.add(FineClusterConfig.class);
                ValidateProxy.getInstance().getValidateManager().validateConfig(validateConfigs, new LinkedList());
            }
        });
    }

    @Override
    public void initialize() {
        // Global goes first, then local. Both draw from the one seeded RandomAddrPart, so
        // reordering these calls changes the addresses produced.
        initMCastAddr(G_M_CAST_ADDRESS, ClusterEngineUtils.uniqueGlobalMultiCastAddress());
        initMCastAddr(L_M_CAST_ADDRESS, ClusterEngineUtils.uniqueLocalMultiCastAddress());
        setClusterIdentifier(ClusterEngineUtils.getClusterIdentifier());

        // Writes false only when no encrypt value is stored yet, so an earlier choice survives.
        initEncryptMode(false);
    }

    /**
     * Always overwrites the stored address with the locally computed one; a differing non-empty
     * stored value is only logged as a warning.
     */
    private void initMCastAddr(final String type, final String address) {
        Configurations.update(new WorkerAdaptor(this.getClass()) {
            @Override
            public void run() {
                String str = getParam(type);
                if (StringUtils.isNotEmpty(str) && !str.equals(address)) {
                    FineLoggerFactory.getLogger().warn("[Cluster] {} is not matched: [{}] from database, but [{}] from this node!", type, str, address);
                }
                setParam(type, address);
            }
        });
    }

    private void setClusterIdentifier(String id) {
        // A blank ID leaves both the stored ID and the stored name unchanged.
        if (StringUtils.isBlank(id)) {
            return;
        }
        setParam(CLUSTER_ID, id);
        setParam(CLUSTER_NAME, DEFAULT_CLUSTER_NAME + id);
    }

    public static FineClusterConfig getInstance() {
        if (INSTANCE == null) {
            INSTANCE = ConfigContext.getConfigInstance(FineClusterConfig.class);
        }
        return INSTANCE;
    }

    @Override
    @Deprecated
    public boolean isCluster() {
        // True only when the stored value equals "true"; blank or any other text reads as false.
        return AssistUtils.equals(getParam(CLUSTER), Boolean.TRUE.toString());
    }

    @Override
    public void setCluster(boolean cluster) {
        setParam(CLUSTER, String.valueOf(cluster));
    }

    @Override
    public String getMCastAddress() {
        // GLOBAL reads the global key and every other strategy reads the local key; both default
        // to the same constant.
        if (this.getNCSelectionStrategy() == ClusterNCSelectionStrategy.GLOBAL) {
            return getParam(G_M_CAST_ADDRESS, DEFAULT_G_M_CAST_ADDRESS);
        } else {
            return getParam(L_M_CAST_ADDRESS, DEFAULT_G_M_CAST_ADDRESS);
        }
    }

    @Override
    public String getClusterName() {
        return getParam(CLUSTER_NAME, DEFAULT_CLUSTER_NAME);
    }

    @Override
    public void setClusterName(String name) {
        if (StringUtils.isBlank(name)) {
            return;
        }
        setParam(CLUSTER_NAME, name);
    }

    @Override
    public String getClusterID() {
        // When nothing is stored, the ID is recomputed from the database identifier, matching what
        // initialize writes.
        return getParam(CLUSTER_ID, ClusterEngineUtils.getClusterIdentifier());
    }

    @Override
    public ClusterConnectionProtocol getProtocol() {
        return ClusterConnectionProtocol.parse(getParam(PROTOCOL, TCP));
    }

    @Override
    public void setProtocol(ClusterConnectionProtocol protocol) {
        // A null protocol is stored as TCP.
        if (protocol == null) {
            protocol = ClusterConnectionProtocol.TCP;
        }
        setParam(PROTOCOL, protocol.toString());
    }

    @Override
    public ClusterNCSelectionStrategy getNCSelectionStrategy() {

        ClusterNCSelectionStrategy s = ClusterNCSelectionStrategy.parse(getParam(NC_STRATEGY));

        // An explicitly stored strategy wins; otherwise it is derived from the protocol.
        if (s != null) {
            return s;
        }

        ClusterConnectionProtocol protocol = this.getProtocol();
        switch (protocol) {
            // TCP and TCP_NIO use GLOBAL; every other protocol uses SITE_LOCAL.
            case TCP_NIO:
            case TCP:
                s = ClusterNCSelectionStrategy.GLOBAL;
                break;
            default:
                s = ClusterNCSelectionStrategy.SITE_LOCAL;
                break;

        }
        return s;
    }

    @Override
    public void setNCSelectionStrategy(ClusterNCSelectionStrategy strategy) {
        // Null is ignored, so a stored strategy cannot be cleared through this setter.
        if (strategy != null) {
            setParam(NC_STRATEGY, strategy.toString());
        }
    }

    private String getParam(String key) {
        return getParam(key, "");
    }

    private String getParam(String key, String defaultV) {
        String value = (String) params.get(key);
        // Null, empty and whitespace-only values all return the default.
        if (StringUtils.isBlank(value)) {
            return defaultV;
        }
        return value;
    }

    private void setParam(final String key, final String value) {
        Configurations.update(new WorkerAdaptor(this.getClass()) {
            @Override
            public void run() {
                params.put(key, value);
            }
        });
    }

    public int getJChannelStartPort(ProtocolStackType type) {
        // The key is the protocol stack type's name in lower case; a missing entry falls back to
        // that type's own default start port.
        Integer i = startPorts.get().get(type.toString().toLowerCase());
        if (i == null) {
            return type.getDefaultStartPort();
        }
        return i;
    }

    public void setStartPorts(Map<String, Integer> startPorts) {
        // Replaces the whole map instead of merging entries.
        this.startPorts.set(startPorts);
    }

    public String getAuthValue() {
        return authValue.get();
    }

    public void setAuthValue(String authValue) {
        this.authValue.set(authValue);
    }

    @Override
    public boolean isEncrypt() {
        return AssistUtils.equals(getParam(IS_ENCRYPT), Boolean.TRUE.toString());
    }

    @Override
    public void setEncrypt(final boolean encrypt) {
        Configurations.update(new WorkerAdaptor(this.getClass()) {
            @Override
            public void run() {
                setParam(IS_ENCRYPT, String.valueOf(encrypt));
            }
        });
    }

    private void initEncryptMode(final boolean encrypt) {
        Configurations.update(new WorkerAdaptor(this.getClass()) {
            @Override
            public void run() {
                // Writes the given value only when nothing is stored.
                String value = getParam(IS_ENCRYPT);
                if (StringUtils.isEmpty(value)) {
                    setParam(IS_ENCRYPT, String.valueOf(encrypt));
                }
            }
        });
    }
}
