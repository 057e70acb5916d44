/*
 * Pairs a connect listener with the namespace it joins, and the activator adds each holder
 * registered under ConnectKey to that namespace. Instances come only from the two build methods,
 * and each sets a namespace: either "/system" or a checked caller value.
 */
package com.fr.web.socketio;

import com.fr.stable.StringUtils;
import com.fr.third.socketio.listener.ConnectListener;

public class ConnectHolder implements NamespaceHolder {

    private String namespace;
    private ConnectListener connectListener;

    public static ConnectHolder build(ConnectListener connectListener) {
        return new ConnectHolder(connectListener).system();
    }

    public static ConnectHolder build(String namespace, ConnectListener connectListener) {
        return new ConnectHolder(connectListener).namespace(namespace);
    }

    private ConnectHolder(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    /**
     * Can be chained after build to move the listener back to "/system", replacing a custom
     * namespace.
     */
    public ConnectHolder system() {
        this.namespace = WebSocketConstants.SYSTEM_NAMESPACE;
        return this;
    }

    /**
     * Null, empty or missing leading "/" throws before assignment, so the old namespace survives a
     * rejected call.
     */
    public ConnectHolder namespace(String namespace) {
        if (StringUtils.isEmpty(namespace)) {
            throw new IllegalArgumentException("namespace cannot be null or empty.");
        }
        if (!namespace.startsWith("/")) {
            throw new IllegalArgumentException("namespace must be start with \"/\".");
        }
        this.namespace = namespace;
        return this;
    }

    @Override
    public String getNamespace() {
        return this.namespace;
    }

    protected ConnectListener getConnectListener() {
        return connectListener;
    }
}
