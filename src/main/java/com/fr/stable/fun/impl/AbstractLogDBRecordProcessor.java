/*
 * Base for LogDBRecordProcessor implementations whose defaults do nothing. Both charsets are null,
 * the processor is enabled, and the start and showdown hooks are empty.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.LogDBRecordProcessor;
import com.fr.stable.fun.mark.API;

import java.sql.Connection;

@API(level = 1)
public abstract class AbstractLogDBRecordProcessor implements LogDBRecordProcessor {


    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    /**
     * 原始字符集
     */
    @Override
    public String originalCharset() {
        return null;
    }

    /**
     * 转换到新的字符集
     */
    @Override
    public String newCharset() {
        return null;
    }

    /**
     * 默认开启
     */
    @Override
    public boolean isEnabled() {
        // The processor stays enabled unless a subclass returns false.
        return true;
    }

    @Override
    public void start() {
    }

    /**
     * The connection passed in is neither used nor closed here.
     */
    @Override
    public void showdown(Connection connection) {

    }
}
