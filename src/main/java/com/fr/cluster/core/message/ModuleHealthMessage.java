/*
 * Wraps a module health report as a string map with three entries, built through the static
 * factory because the constructor is private.
 */
package com.fr.cluster.core.message;

import com.fr.cluster.core.FineHealthDetails;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 模块健康信息
 */
public class ModuleHealthMessage implements Serializable {
    private static final long serialVersionUID = 2822448077735439792L;

    /**
     * 发送的key消息.
     */
    public static final String HEALTH_TYPE_STRING = "type";
    /**
     * 发送的level消息.
     */
    public static final String HEALTH_LEVEL_STRING = "level";
    /**
     * 发送的info消息.
     */
    public static final String HEALTH_INFO_STRING = "info";


    private Map<String/*type*/, String> message;

    private ModuleHealthMessage(Map<String, String> message) {
        this.message = message;
    }

    /**
     * Stores the level by its enum name rather than the enum, keeping the map all strings. A null
     * level throws NullPointerException, while a null type or info is stored as a null value
     * because HashMap allows it.
     */
    public static ModuleHealthMessage build(String type, FineHealthDetails.Level level, String info) {

        Map<String, String> message = new HashMap<String, String>();
        message.put(HEALTH_TYPE_STRING, type);
        message.put(HEALTH_LEVEL_STRING, level.name());
        message.put(HEALTH_INFO_STRING, info);
        return new ModuleHealthMessage(message);
    }

    /**
     * Returns the map itself, so changes the caller makes show up in this message.
     */
    public Map<String, String> getMessage() {
        return message;
    }

    public void setMessage(Map<String, String> message) {
        this.message = message;
    }

}
