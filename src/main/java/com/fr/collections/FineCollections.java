/*
 * Process-wide holder for the active collection client and its config, starting with the
 * standalone implementations. Replacing the client is synchronized and checks both arguments for
 * null, config first. It then destroys the old client, stores the new pair and passes the config
 * to the new client through envChange.
 */
package com.fr.collections;

import com.fr.collections.api.FineCollectionClient;
import com.fr.collections.config.CollectionsConfig;
import com.fr.collections.standalone.client.StandaloneCollectionsClient;
import com.fr.collections.standalone.client.StandaloneCollectionsConfig;

public class FineCollections {

    private static final FineCollections INSTANCE = new FineCollections();
    private FineCollectionClient currentCollectionClient = new StandaloneCollectionsClient();
    private CollectionsConfig collectionsConfig = new StandaloneCollectionsConfig();

    public static FineCollections getInstance() {
        return INSTANCE;
    }

    private FineCollections () {
    }

    public FineCollectionClient getClient() {
        return currentCollectionClient;
    }

    public synchronized void setFineCollectionClient(FineCollectionClient client, CollectionsConfig config) {
        if (config == null ) {
            throw new NullPointerException("collections config is null");
        }
        if (client == null) {
            throw new NullPointerException("collections client is null");
        }
        // If destroy throws, the new client and config are not installed and the old client stays
        // current.
        if (currentCollectionClient != null) {
            //老的销毁
            currentCollectionClient.destroy();
        }
        //新的设置成新的
        this.collectionsConfig = config;
        this.currentCollectionClient = client;
        // Runs after assignment, so getClient already returns the new client while envChange is in
        // progress.
        this.currentCollectionClient.envChange(this.collectionsConfig);
    }
}
