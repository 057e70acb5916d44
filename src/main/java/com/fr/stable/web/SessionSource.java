/*
 * Two session source channels, each holding the lowercase type string that getType returns.
 */
package com.fr.stable.web;

/**
 * session来源渠道
 */
public enum SessionSource {
    INTEGRATION("integration"),
    SINGLE("single");

    private String type;

    SessionSource(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
