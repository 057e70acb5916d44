/*
 * Keeps the Redis cluster settings as a configuration obtained from ConfigContext: a list of
 * HostAndPort nodes, a cluster-level password stored encrypted, and a connection limit that
 * defaults to 200. The password callers get is resolved from both the nodes and the cluster-level
 * value.
 */
package com.fr.store.impl.redis;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ObjectColConf;
import com.fr.security.SecurityToolbox;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RedisClusterConfig extends DefaultConfiguration {
    private static RedisClusterConfig instance = null;
    private Conf<String> password = Holders.simple("");
    @Identifier("servers")
    private ObjectColConf<Collection<HostAndPort>> nodes = Holders.objCollection(new ArrayList<HostAndPort>(), HostAndPort.class);//服务器
    private Conf<Integer> maxConnection = Holders.simple(200);//最大连接数

    /**
     * Fetches the instance from ConfigContext on first use and caches it in the static field for
     * later calls.
     */
    public static RedisClusterConfig getInstance() {
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(RedisClusterConfig.class);
        }
        return instance;
    }

    /**
     * Takes the first node with a non-empty password, then lets a non-empty cluster-level password
     * override it. For example, nodes with passwords "", "a" and "b" and no cluster password give
     * "a", while any cluster password wins over all nodes.
     */
    public String getPassword() {
        String password = "";
        for (HostAndPort server : nodes.get()) {
            if (StringUtils.isNotEmpty(server.getPassword())) {
                password = server.getPassword();
                break;
            }
        }
        if (StringUtils.isNotEmpty(this.password.get())) {
            password = SecurityToolbox.decrypt(this.password.get());
        }
        // The node password is already decrypted by its getter; only the cluster-level password is decrypted here.
        return password;
    }

    public void setPassword(String password) {
        this.password.set(SecurityToolbox.encrypt(password));
    }

    public int getMaxConnection() {
        return maxConnection.get();
    }

    public void setMaxConnection(int maxConnection) {
        this.maxConnection.set(maxConnection);
    }

    /**
     * Casts the held collection to List, which holds while it is the ArrayList the field starts
     * with.
     */
    public List<HostAndPort> getNodes() {
        return (List) nodes.get();
    }

    public void setNodes(List<HostAndPort> nodes) {
        this.nodes.set(nodes);
    }

    public void addNode(HostAndPort node) {
        this.nodes.add(node);
    }

    public void removeNode(HostAndPort node) {
        this.nodes.remove(node);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Each holder is replaced by its clone, so the copy does not share holder objects with
        // this instance.
        RedisClusterConfig redisClusterConfig = (RedisClusterConfig) super.clone();
        redisClusterConfig.password = (Conf) password.clone();
        redisClusterConfig.nodes = (ObjectColConf) nodes.clone();
        redisClusterConfig.maxConnection = (Conf) maxConnection.clone();
        return redisClusterConfig;
    }
}
