/*
 * Holds plugin store settings read from scripts/plugin_store.properties under the web root into
 * one static Properties object. It reloads them when the environment changes, when they are first
 * read while unset, and on updateProps. In cluster mode, updateProps reaches every member node
 * through an RPC proxy built when this node joins, pointing a shared RPCTargetSwitcher at each
 * node in turn; otherwise it reloads locally.
 */
package com.fr.plugin;

import com.fr.base.FRContext;
import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketAdaptor;
import com.fr.cluster.entry.ClusterToolKit;
import com.fr.cluster.rpc.proxy.RPCTargetSwitcher;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.FileInputStream;
import java.util.Collection;
import java.util.Properties;

/**
 * 插件商店的常量和设置
 *
 */
public class PluginStoreConstants implements PluginStoreConstantsProvider {
    private static final PluginStoreConstants INSTANCE = new PluginStoreConstants();
    /**
     * Cluster ticket returned by getClusterTicket; its proxy field is non-null only between
     * approach and onLeft.
     */
    private static final ClusterProxy PROXY = new ClusterProxy();

    static {
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                PluginStoreConstants.refreshProps();
            }
        });
    }

    public static ClusterTicket getClusterTicket() {
        return PROXY;
    }

    /**
     * approach wraps INSTANCE in an RPC proxy whose calls go to whatever node switcher targets.
     * onLeft drops the proxy, so updateProps takes the local path again.
     */
    private static class ClusterProxy extends ClusterTicketAdaptor {
        private volatile PluginStoreConstantsProvider proxy = null;
        private final RPCTargetSwitcher switcher = new RPCTargetSwitcher();

        @Override
        public void approach(ClusterToolKit toolKit) {
            this.proxy = (PluginStoreConstantsProvider) toolKit.getRPCProxyFactory().newBuilder(INSTANCE).setCustomInvokeStrategy(switcher).build();
        }

        @Override
        public void onLeft() {
            this.proxy = null;
        }
    }


    private static final String PATH = "scripts/plugin_store.properties";
    /**
     * Static initialisers run in text order. INSTANCE's constructor has already loaded PROP above,
     * and this explicit null assignment then clears it, so the first getProps call loads the file
     * again.
     */
    private static Properties PROP = null;

    private PluginStoreConstants() {
        refreshProps();
    }

    /**
     * Loads into the existing Properties, so keys from an earlier load that are absent from the
     * file keep their old values. Any exception, such as a missing file, is swallowed.
     */
    public static void refreshProps() {
        if (PROP == null) {
            PROP = new Properties();
        }
        try {
            String webRoot = FRContext.getCommonOperator().getWebRootPath();
            PROP.load(new FileInputStream(StableUtils.pathJoin(webRoot, PATH)));
        } catch (Exception ex) {
        }
    }

    /**
     * Empty and missing values both give def; a key set to an empty string also returns def.
     */
    public static String getProps(String key, String def) {
        String value = getProps(key);
        if (StringUtils.isEmpty(value)) {
            value = def;
        }
        return value;
    }

    public static String getProps(String key) {
        if (PROP == null) {
            refreshProps();
        }
        return PROP.getProperty(key);
    }

    /**
     * 如果是修改单机模式配置，那么只需要更新本机配置文件，但是在集群下，需要够更新各个成员配置文件
     */
    public static void updateProps() {
        // Both checks are needed because the proxy exists only after this node joined the cluster.
        // Only nodes in Member state are targeted, and the switcher is retargeted before each call
        // so that each saveProps runs on that node.
        if (ClusterBridge.isClusterMode() && PROXY.proxy != null) {
            Collection<ClusterNode> nodes = ClusterBridge.getView().listNodes(new Filter<ClusterNode>() {
                @Override
                public boolean accept(ClusterNode node) {
                    return node.getState() == ClusterNodeState.Member;
                }
            });
            for (ClusterNode node : nodes) {
                PROXY.switcher.setTarget(node.getID());
                PROXY.proxy.saveProps();
            }
        } else {
            INSTANCE.saveProps();
        }
    }

    /**
     * Writes nothing; it reloads the properties file on whichever node receives the call.
     */
    @Override
    public void saveProps() {
        refreshProps();
    }

}
