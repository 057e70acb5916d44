/*
 * Describes one Redis server entry as configuration holders: host, port, an encrypted password and
 * a free-form result text. Passwords pass through SecurityToolbox on the way in and out. Equality
 * and hashing use host, port and password but leave result out.
 */
package com.fr.store.impl.redis;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.security.SecurityToolbox;
import com.fr.stable.AssistUtils;

public class HostAndPort extends UniqueKey {

    private Conf<String> host = Holders.simple("localhost");
    private Conf<Integer> port = Holders.simple(6379);
    private Conf<String> password = Holders.simple("");
    private Conf<String> result = Holders.simple("");

    public HostAndPort() {

    }

    /**
     * The password is not set here and stays at its empty default. Port is unboxed for setPort, so
     * a null port throws NullPointerException.
     */
    public HostAndPort(String host, Integer port, String result) {
        setHost(host);
        setPort(port);
        setResult(result);
    }

    public void setHost(String host) {
        this.host.set(host);
    }

    public void setPort(int port) {
        this.port.set(port);
    }

    public String getHost() {
        return this.host.get();
    }
    public int getPort() {
        return this.port.get();
    }

    public void setPassword(String password) {
        this.password.set(SecurityToolbox.encrypt(password));
    }

    /**
     * An empty stored value is returned as is, without decrypting.
     */
    public String getPassword() {
        String password = this.password.get();
        if ("".equals(password)) {
            return "";
        }
        return SecurityToolbox.decrypt(password);
    }

    public  String getResult() {
        return result.get();
    }

    public void setResult(String result) {
        this.result.set(result);
    }

    @Override
    public final int hashCode() {
        return AssistUtils.hashCode(host, port, password);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof HostAndPort && AssistUtils.equals(host, ((HostAndPort) obj).host) && AssistUtils.equals(port, ((HostAndPort) obj).port) && AssistUtils.equals(password, ((HostAndPort) obj).password);
    }
}
