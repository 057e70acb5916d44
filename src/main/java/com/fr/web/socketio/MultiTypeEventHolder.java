/*
 * Holds an event whose payload arrives as several values of different classes, together with the
 * listener that receives them. The activator registers each holder under MultiTypeEventKey through
 * addMultiTypeEventListener.
 */
package com.fr.web.socketio;

import com.fr.third.socketio.listener.MultiTypeEventListener;

public class MultiTypeEventHolder extends AbstractEventHolder {

    private Class<?>[] multiDataTypes;
    private MultiTypeEventListener multiTypeEventListener;

    /**
     * Always starts in "/system", so chain namespace() afterwards to move it. The classes are
     * stored in the order given, e.g. (name, l, String.class, Integer.class) keeps String first
     * and Integer second.
     */
    public MultiTypeEventHolder(String eventName, MultiTypeEventListener multiTypeEventListener, Class<?>... cls) {
        this.eventName(eventName).namespace(WebSocketConstants.SYSTEM_NAMESPACE).multiTypeEventListener(multiTypeEventListener).multiDataTypes(cls);
    }

    public Class<?>[] getMultiDataTypes() {
        return multiDataTypes;
    }

    public MultiTypeEventHolder multiDataTypes(Class<?>[] multiDataTypes) {
        this.multiDataTypes = multiDataTypes;
        return this;
    }

    public MultiTypeEventListener getMultiTypeEventListener() {
        return multiTypeEventListener;
    }

    public MultiTypeEventHolder multiTypeEventListener(MultiTypeEventListener multiTypeEventListener) {
        this.multiTypeEventListener = multiTypeEventListener;
        return this;
    }

    public MultiTypeEventHolder namespace(String namespace) {
        setNamespace(namespace);
        return this;
    }

    public MultiTypeEventHolder eventName(String eventName) {
        setEventName(eventName);
        return this;
    }
}
