/*
 * Contract for plugin error codes: a numeric code, a locale key and a description.
 */
package com.fr.plugin.error;

import java.io.Serializable;

/**
 * 错误码需要实现的接口类
 */
public interface PluginBaseErrorCode extends Serializable {
    int getCode();

    String getLocaleKey();

    String getDescription();
}
