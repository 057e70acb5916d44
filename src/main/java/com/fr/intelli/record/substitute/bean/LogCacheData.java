package com.fr.intelli.record.substitute.bean;

import com.fr.stable.StringUtils;

import java.io.Serializable;

/**
 * One piece of cached log data: the serialized beans and the class name they are recovered as.
 */
public class LogCacheData implements Serializable {

    /**
     * Fixed, so cached data serialized earlier can still be read after the class is recompiled.
     */
    private static final long serialVersionUID = 7105563926853437724L;

    private final String data;

    private final String type;

    public LogCacheData(String data, String type) {
        this.data = data;
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    /**
     * Only data with both content and a type can be stored and recovered.
     */
    public boolean valiate() {
        // Null and empty strings both fail, so data missing either part can be neither stored nor
        // recovered.
        return StringUtils.isNotEmpty(data) && StringUtils.isNotEmpty(type);
    }
}
