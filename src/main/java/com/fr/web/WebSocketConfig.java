/*
 * Persistent socket-server settings. Each setting is a holder field tagged with an identifier,
 * with its default given at field initialization, and each getter and setter reads or writes
 * through that holder. The shared instance comes from ConfigContext on the first getInstance call.
 * getAvailablePorts merges the listen ports and request ports into one ordered array without
 * repeats. clone replaces every holder on the copy with a clone of the original's holder.
 */
package com.fr.web;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ColConf;
import com.fr.web.socketio.WebSocketProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class WebSocketConfig extends DefaultConfiguration {
    private static final int DEFAULT_PORT_2 = 39888;
    private static final int DEFAULT_PORT_1 = 38888;
    private static final int DEFAULT_REQUEST_PORT = 38889;

    /**
     * Looks up the configured instance when the static field is null. Once the field is set, later
     * calls return the stored object.
     */
    public static WebSocketConfig getInstance() {
        if (config == null) {
            config = ConfigContext.getConfigInstance(WebSocketConfig.class);
        }
        return config;
    }

    /**
     * Defaults to [38888, 39888].
     */
    @Identifier("port")
    private ColConf<Collection<Integer>> port = Holders.collection(newList(DEFAULT_PORT_1, DEFAULT_PORT_2), Integer.class);
    @Identifier("usingProxy")
    private Conf<Boolean> usingProxy = Holders.simple(false);
    @Identifier("requestPort")
    private Conf<Integer> requestPort = Holders.simple(DEFAULT_REQUEST_PORT);
    /**
     * Defaults to empty, so getRequestPorts returns an empty array until it is set.
     */
    @Identifier("requestPorts")
    private ColConf<Collection<Integer>> requestPorts = Holders.collection(newList(), Integer.class);
    @Identifier("hostName")
    private Conf<String> hostName = Holders.simple("0.0.0.0");
    @Identifier("socketContext")
    private Conf<String> socketContext = Holders.simple("/socket.io");
    /**
     * Stored as the protocol's string form and parsed on each read. It defaults to plain.
     */
    @Identifier("protocol")
    private Conf<String> protocol = Holders.simple(WebSocketProtocol.PLAIN.getProtocol());
    @Identifier("keyStore")
    private Conf<String> keyStore = Holders.simple("");
    @Identifier("keyStorePassword")
    private Conf<String> keyStorePassword = Holders.simple("");
    @Identifier("keyStoreFormat")
    private Conf<String> keyStoreFormat = Holders.simple("JKS");
    @Identifier("trustStore")
    private Conf<String> trustStore = Holders.simple("");
    @Identifier("trustStorePassword")
    private Conf<String> trustStorePassword = Holders.simple("");
    @Identifier("trustStoreFormat")
    private Conf<String> trustStoreFormat = Holders.simple("JKS");
    @Identifier("randomSession")
    private Conf<Boolean> randomSession = Holders.simple(false);
    @Identifier("corsOriginConfig")
    private Conf<String> corsOriginConfig = Holders.simple("");
    /**
     * Static, so it is initialized with the class, regardless of where it sits among the instance
     * fields.
     */
    private static volatile WebSocketConfig config = null;

    /**
     * Builds a mutable ArrayList. It runs during construction because the field initializers call
     * it. With no arguments it returns an empty list.
     */
    private <T> List<T> newList(T... ts) {
        List<T> list = new ArrayList<T>();
        Collections.addAll(list, ts);
        return list;
    }

    public Integer[] getPort() {
        // Returns the holder's current collection as a new array.
        return port.get().toArray(new Integer[0]);
    }

    public void setPort(Integer... port) {
        // Arrays.asList gives a fixed-size list backed by the passed varargs array.
        this.port.set(Arrays.asList(port));
    }

    public boolean isUsingProxy() {
        return usingProxy.get();
    }

    public void setUsingProxy(boolean usingProxy) {
        this.usingProxy.set(usingProxy);
    }

    public int getRequestPort() {
        return requestPort.get();
    }

    public void setRequestPort(int requestPort) {
        this.requestPort.set(requestPort);
    }

    public Integer[] getRequestPorts() {
        return requestPorts.get().toArray(new Integer[0]);
    }

    public void setRequestPorts(Integer... requestPorts) {
        this.requestPorts.set(Arrays.asList(requestPorts));
    }

    public String getHostName() {
        return hostName.get();
    }

    public void setHostName(String hostName) {
        this.hostName.set(hostName);
    }

    public String getSocketContext() {
        return socketContext.get();
    }

    public void setSocketContext(String socketContext) {
        this.socketContext.set(socketContext);
    }

    public WebSocketProtocol getProtocol() {
        return WebSocketProtocol.parse(this.protocol.get());
    }

    public void setProtocol(WebSocketProtocol protocol) {
        // Stores getProtocol() so that getProtocol on this class can turn it back through parse.
        this.protocol.set(protocol.getProtocol());
    }

    public String getKeyStore() {
        return keyStore.get();
    }

    public void setKeyStore(String keyStore) {
        this.keyStore.set(keyStore);
    }

    public String getKeyStorePassword() {
        return keyStorePassword.get();
    }

    public void setKeyStorePassword(String keyStorePassword) {
        this.keyStorePassword.set(keyStorePassword);
    }

    public String getKeyStoreFormat() {
        return keyStoreFormat.get();
    }

    public void setKeyStoreFormat(String keyStoreFormat) {
        this.keyStoreFormat.set(keyStoreFormat);
    }

    public String getTrustStore() {
        return trustStore.get();
    }

    public void setTrustStore(String trustStore) {
        this.trustStore.set(trustStore);
    }

    public String getTrustStorePassword() {
        return trustStorePassword.get();
    }

    public void setTrustStorePassword(String trustStorePassword) {
        this.trustStorePassword.set(trustStorePassword);
    }

    public String getTrustStoreFormat() {
        return trustStoreFormat.get();
    }

    public void setTrustStoreFormat(String trustStoreFormat) {
        this.trustStoreFormat.set(trustStoreFormat);
    }

    public boolean isRandomSession() {
        return randomSession.get();
    }

    public void setRandomSession(boolean randomSession) {
        this.randomSession.set(randomSession);
    }

    public String getCorsOriginConfig() {
        return corsOriginConfig.get();
    }

    public void setCorsOriginConfig(String corsOriginConfig) {
        this.corsOriginConfig.set(corsOriginConfig);
    }

    /**
     * Example: port [38888, 39888] and requestPorts [38889, 38888]. Without a proxy the result is
     * [38888, 39888, 38889]. With a proxy it is [38889, 38888, 39888]. LinkedHashSet keeps
     * first-insertion order and drops repeats. The single requestPort value is not included.
     */
    public Integer[] getAvailablePorts() {
        Set<Integer> integerSet = new LinkedHashSet<>();
        if (this.isUsingProxy()) {
            Collections.addAll(integerSet, getRequestPorts());
            Collections.addAll(integerSet, getPort());
        } else {
            Collections.addAll(integerSet, getPort());
            Collections.addAll(integerSet, getRequestPorts());
        }
        return integerSet.toArray(new Integer[0]);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly, so without the lines below the copy would share
        // holder objects with this one.
        WebSocketConfig config = (WebSocketConfig) super.clone();
        // Every holder field needs a line here. Any field left out stays shared between the copy
        // and the original.
        config.port = (ColConf<Collection<Integer>>) this.port.clone();
        config.usingProxy = (Conf<Boolean>) this.usingProxy.clone();
        config.requestPort = (Conf<Integer>) this.requestPort.clone();
        config.requestPorts = (ColConf<Collection<Integer>>) this.requestPorts.clone();
        config.hostName = (Conf<String>) this.hostName.clone();
        config.socketContext = (Conf<String>) this.socketContext.clone();
        config.protocol = (Conf<String>) this.protocol.clone();
        config.keyStore = (Conf<String>) this.keyStore.clone();
        config.keyStorePassword = (Conf<String>) this.keyStorePassword.clone();
        config.keyStoreFormat = (Conf<String>) this.keyStoreFormat.clone();
        config.trustStore = (Conf<String>) this.trustStore.clone();
        config.trustStorePassword = (Conf<String>) this.trustStorePassword.clone();
        config.trustStoreFormat = (Conf<String>) this.trustStoreFormat.clone();
        config.randomSession = (Conf<Boolean>) this.randomSession.clone();
        config.corsOriginConfig = (Conf<String>) this.corsOriginConfig.clone();
        return config;
    }
}
