/*
 * Fluent holder that ties an event name, the payload class and a DataListener to a namespace. The
 * activator passes each holder found under EventKey to addEventListener. The three-argument build
 * places the event in "/system". The empty build keeps the inherited empty namespace, which the
 * activator maps to the server's own listeners unless namespace() or system() is chained.
 */
package com.fr.web.socketio;

import com.fr.third.socketio.listener.DataListener;

public class EventHolder<T> extends AbstractEventHolder implements NamespaceHolder {

    private Class<T> dataType;
    private DataListener<T> dataListener;

    public static <V> EventHolder<V> build() {
        return new EventHolder<V>();
    }

    public static <V> EventHolder<V> build(String eventName, Class<V> cls, DataListener<V> dataListener) {
        EventHolder<V> holder = new EventHolder<V>();
        return holder.eventName(eventName).dataType(cls).dataListener(dataListener).system();
    }

    private EventHolder() {

    }

    public EventHolder<T> system() {
        setNamespace(WebSocketConstants.SYSTEM_NAMESPACE);
        return this;
    }

    /**
     * Delegates to setNamespace, so an invalid name throws and breaks the chain.
     */
    public EventHolder<T> namespace(String namespace) {
        setNamespace(namespace);
        return this;
    }

    public EventHolder<T> eventName(String eventName) {
        setEventName(eventName);
        return this;
    }

    public Class<T> getDataType() {
        return dataType;
    }

    /**
     * Class handed to addEventListener alongside the listener, so it should match T.
     */
    public EventHolder<T> dataType(Class<T> dataType) {
        this.dataType = dataType;
        return this;
    }

    public DataListener<T> getDataListener() {
        return dataListener;
    }

    public EventHolder<T> dataListener(DataListener<T> dataListener) {
        this.dataListener = dataListener;
        return this;
    }
}
