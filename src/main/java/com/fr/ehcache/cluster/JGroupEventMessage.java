package com.fr.ehcache.cluster;

import com.fr.third.net.sf.ehcache.Element;
import com.fr.third.net.sf.ehcache.distribution.EventMessage;

import java.io.Serializable;

/**
 * 集群缓存事件消息
 * One change of one cache (put, remove, remove all) or one step of the bootstrap exchange, sent
 * between the cache peers over JGroups. The cache is named, not sent.
 */
public class JGroupEventMessage extends EventMessage {

    private static final long serialVersionUID = -1838427568235873146L;

    /**
     * Event codes go over the wire: 0 to 2 are cache changes and 10 to 13 are bootstrap steps.
     * Both ends must use the same values.
     */
    public static final int PUT = 0;

    public static final int REMOVE = 1;

    public static final int REMOVE_ALL = 2;

    /**
     * 请求某个缓存的全部元素
     */
    public static final int BOOTSTRAP_REQUEST = 10;

    /**
     * 回复一个元素
     */
    public static final int BOOTSTRAP_RESPONSE = 11;

    /**
     * 所有元素已回复
     */
    public static final int BOOTSTRAP_COMPLETE = 12;

    /**
     * 回复未能完成
     */
    public static final int BOOTSTRAP_INCOMPLETE = 13;

    private final int event;

    private final String cacheName;

    /**
     * Null for requests and for complete and incomplete messages.
     */
    private final Element element;

    private final Serializable key;

    public JGroupEventMessage(int event, Serializable key, Element element, String cacheName) {
        // The base class gets no cache, only the key; the receiver looks the cache up by
        // cacheName.
        super(null, key);
        this.event = event;
        this.key = key;
        this.element = element;
        this.cacheName = cacheName;
    }

    public int getEvent() {
        return event;
    }

    public String getCacheName() {
        return cacheName;
    }

    public Element getElement() {
        return element;
    }

    public Serializable getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "JGroupEventMessage{event=" + event + ", cache=" + cacheName + ", key=" + key + "}";
    }
}
