/*
 * Base for holders that name an event and the namespace its listener joins. The namespace starts
 * as the empty string, which the activator treats as the server's own listeners rather than a
 * named namespace.
 */
package com.fr.web.socketio;

import com.fr.stable.StringUtils;

public abstract class AbstractEventHolder implements NamespaceHolder {

    private String namespace = "";
    private String eventName;

    @Override
    public String getNamespace() {
        return namespace;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * Rejects null, empty or slash-less names: "/chat" is kept, while "chat" throws and leaves the
     * previous value.
     */
    public void setNamespace(String namespace) {
        if (StringUtils.isEmpty(namespace)) {
            throw new IllegalArgumentException("namespace cannot be null or empty.");
        }
        if (!namespace.startsWith("/")) {
            throw new IllegalArgumentException("namespace must be start with \"/\".");
        }
        this.namespace = namespace;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
