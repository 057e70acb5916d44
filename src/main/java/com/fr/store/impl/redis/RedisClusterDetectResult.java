/*
 * Holds one process-wide collection of detected cluster servers and an encrypted password, created
 * lazily rather than taken from ConfigContext. Servers are added, removed and cleared through the
 * collection holder, and getHostAndPort turns them into Jedis host-and-port values.
 */
package com.fr.store.impl.redis;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ObjectColConf;
import com.fr.security.SecurityToolbox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class RedisClusterDetectResult {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile RedisClusterDetectResult instance;

    private Conf<String> password = Holders.simple("");//密码

    private ObjectColConf<Collection<HostAndPort>> servers  = Holders.objCollection(new ArrayList<>(), HostAndPort.class);

    private RedisClusterDetectResult() {

    }

    public static RedisClusterDetectResult getInstance() {
        //单例模式-双重检查锁
        if (instance == null) {
            synchronized (RedisClusterDetectResult.class) {
                if (instance == null) {
                    instance = new RedisClusterDetectResult();
                }
            }
        }
        return instance;
    }

    public void add(HostAndPort hostAndPort) {
            this.servers.add(hostAndPort);
        }

    /**
     * Returns the same collection as getServers.
     */
    public Collection<HostAndPort> get() {
            return this.servers.get();
        }
    public void clear() {
            this.servers.clear();
        }

    public int getSize() {
            return getServers().size();
        }
    public void remove(HostAndPort hostAndPort) {
            this.servers.remove(hostAndPort);
        }

    public void setPassword(String password) {
        this.password.set(SecurityToolbox.encrypt(password));
    }
    /**
     * An empty stored value is returned without decrypting.
     */
    public String getPassword() {
        String password = this.password.get();
        if ("".equals(password)) {
            return "";
        }
        return SecurityToolbox.decrypt(password);
    }
    public Collection<HostAndPort> getServers() {
        return this.servers.get();
    }
    /**
     * Builds a new set on each call. LinkedHashSet keeps server order and drops entries that are
     * equal under the Jedis class's own equals.
     */
    public Set<com.fr.third.redis.clients.jedis.HostAndPort> getHostAndPort() {
        Set<com.fr.third.redis.clients.jedis.HostAndPort> HostAndPortSet = new LinkedHashSet<>();

        getServers().forEach(server -> {
            HostAndPortSet.add(new com.fr.third.redis.clients.jedis.HostAndPort(server.getHost(), server.getPort()));
        });

        return HostAndPortSet;
    }
}
