/*
 * Reports the fixed standalone type that StandaloneCollectionsClient.accept matches on, with an
 * empty key prefix; both setters discard their arguments, so getKeyPrefix returns the empty string
 * whatever was set.
 */
package com.fr.collections.standalone.client;

import com.fr.collections.config.CollectionsConfig;

public class StandaloneCollectionsConfig implements CollectionsConfig {

    public static final String TYPE = "standalone";
    private static final String EMPTY = "";

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void setNodeId(String nodeId) {

    }

    @Override
    public String getKeyPrefix() {
        return EMPTY;
    }

    @Override
    public void setKeyPrefix(String keyPrefix) {

    }
}
