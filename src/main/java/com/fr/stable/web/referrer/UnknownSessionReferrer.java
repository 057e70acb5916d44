/*
 * Fallback referrer whose type is always "unknown". Its nested builder matches that type ignoring
 * case, creates a new instance on each build, and reports an empty parameter map.
 */
package com.fr.stable.web.referrer;

import java.util.HashMap;
import java.util.Map;

/**
 * 未知地址,不明引用源
 */
public class UnknownSessionReferrer extends BaseSessionReferrer {
    private final static String TYPE = "unknown";

    @Override
    public String getType() {
        return TYPE;
    }

    public static class Builder implements SessionReferrerBuilder {

        @Override
        public boolean match(String type) {
            // A null type does not match.
            return TYPE.equalsIgnoreCase(type);
        }

        @Override
        public SessionReferrer build() {
            return new UnknownSessionReferrer();
        }

        @Override
        public Map<String, Object> referrerMap() {
            // Each call returns a new empty map, so changes to one result do not affect another.
            return new HashMap<String, Object>();
        }
    }
}
