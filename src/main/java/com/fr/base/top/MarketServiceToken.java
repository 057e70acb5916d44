/*
 * Holds an app key and secret pair with chaining setters; both start empty, and isAvailable is
 * true only when both are non-empty.
 */
package com.fr.base.top;

import com.fr.stable.StringUtils;

public class MarketServiceToken {

    /**
     * One shared instance with both values empty, which fetchServiceToken returns when no token
     * could be read.
     */
    public static final MarketServiceToken EMPTY = new MarketServiceToken();

    private String appKey = "";
    private String appSecret = "";

    public MarketServiceToken() {

    }

    public String getAppKey() {
        return appKey;
    }

    public MarketServiceToken setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public MarketServiceToken setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    public boolean isAvailable() {
        return StringUtils.isNotEmpty(appKey) && StringUtils.isNotEmpty(appSecret);
    }
}
