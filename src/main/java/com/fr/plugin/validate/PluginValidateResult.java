/*
 * Outcome of a plugin check: a pass flag and an error code, each set once in the constructor and
 * never changed; toString shows both for logging.
 */
package com.fr.plugin.validate;

import com.fr.plugin.error.PluginErrorCode;

/**
 * 插件校验的结果: 是否通过, 不通过时的错误码
 */
public class PluginValidateResult {

    private final boolean success;

    private final PluginErrorCode errorCode;

    /**
     * Both values are stored as given; the constructor does not check them against each other.
     */
    public PluginValidateResult(boolean success, PluginErrorCode errorCode) {
        this.success = success;
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public PluginErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "PluginValidateResult{success=" + success + ", errorCode=" + errorCode + '}';
    }
}
