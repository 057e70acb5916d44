/*
 * Declares a pluggable state-service backend chosen by a type string through accept. It exposes
 * the lock, store, collections client, detector, socket store factory and collections config it
 * manages, and init and destroy bracket its lifecycle.
 */
package com.fr.stable.fun;

import com.fr.collections.api.FineCollectionClient;
import com.fr.collections.config.CollectionsConfig;
import com.fr.stable.fun.mark.Mutable;
import com.fr.store.Lock;
import com.fr.store.Store;
import com.fr.store.detector.Detector;
import com.fr.third.socketio.store.StoreFactory;

public interface StateServiceComponent extends Mutable {

    String XML_TAG = "StateServiceComponent";
    int CURRENT_LEVEL = 1;

    boolean accept(String type);

    String getType();

    Lock getLock();

    Store getStore();

    FineCollectionClient getCollectionsClient();

    Detector getDetector();

    StoreFactory getStoreFactory();

    CollectionsConfig getCollectionsConfig();

    void destroy();

    void init();
}
