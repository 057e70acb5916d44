/*
 * Pairs a disconnect listener with its target namespace. During start the activator takes every
 * holder under DisconnectKey and calls addDisconnectListener on the namespace returned by
 * addNamespace. Both build methods set a namespace, either "/system" or a checked argument, so
 * getNamespace never returns null for a built holder.
 */
package com.fr.web.socketio;

import com.fr.stable.StringUtils;
import com.fr.third.socketio.listener.DisconnectListener;

public class DisconnectHolder implements NamespaceHolder {
    private String namespace;
    private DisconnectListener disconnectListener;

    public static DisconnectHolder build(DisconnectListener disconnectListener) {
        return new DisconnectHolder(disconnectListener).system();
    }

    public static DisconnectHolder build(String namespace, DisconnectListener disconnectListener) {
        return new DisconnectHolder(disconnectListener).namespace(namespace);
    }

    private DisconnectHolder(DisconnectListener disconnectListener) {
        this.disconnectListener = disconnectListener;
    }

    /**
     * Overrides any namespace given earlier in the chain with "/system".
     */
    public DisconnectHolder system() {
        this.namespace = WebSocketConstants.SYSTEM_NAMESPACE;
        return this;
    }

    /**
     * Validation happens before the field changes: "/admin" passes, while "" or "admin" throws and
     * keeps the prior value.
     */
    public DisconnectHolder namespace(String namespace) {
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

    protected DisconnectListener getDisconnectListener() {
        return disconnectListener;
    }
}
