/*
 * Value object describing a resident cache change as a prefix, a key and an ADD or REMOVE type,
 * any of which may be null. ValidateConfigManger offers each event to the listeners whose
 * interestIn accepts its prefix. Equality and hashing use all three fields through AssistUtils, so
 * events with the same prefix, key and type count as one in hash-based sets.
 */
package com.fr.config.holder;

import com.fr.stable.AssistUtils;

import java.io.Serializable;

/**
 * 常驻事件
 */
public class ResidentCacheEvent implements Serializable {

    private String prefix;
    private String key;
    private ResidentCacheEventType type;

    public ResidentCacheEvent() {
    }

    /**
     * Leaves type null; it can be set later with setType.
     */
    public ResidentCacheEvent(String prefix, String key) {
        this.prefix = prefix;
        this.key = key;
    }

    public ResidentCacheEvent(String prefix, String key, ResidentCacheEventType type) {
        this.prefix = prefix;
        this.key = key;
        this.type = type;
    }

    public void setType(ResidentCacheEventType type) {
        this.type = type;
    }

    public ResidentCacheEventType getType() {
        return type;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other){
        if(!(other instanceof ResidentCacheEvent)){
            return false;
        }
        return AssistUtils.equals(this.prefix, ((ResidentCacheEvent) other).prefix)
                &&AssistUtils.equals(this.key, ((ResidentCacheEvent) other).key)
                && AssistUtils.equals(this.type, ((ResidentCacheEvent) other).type);
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(prefix,key,type);
    }
}
