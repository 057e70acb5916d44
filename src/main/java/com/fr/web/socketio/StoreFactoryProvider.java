/*
 * Single process-wide holder for the store factory that cluster mode hands to the server
 * configuration. setStoreFactory must run before the activator starts in cluster mode; otherwise
 * the activator logs an error and no store factory is set.
 */
package com.fr.web.socketio;

import com.fr.third.socketio.store.StoreFactory;

public class StoreFactoryProvider {

    private StoreFactory storeFactory;

    private volatile static StoreFactoryProvider instance;

    private StoreFactoryProvider(){

    }

    /**
     * Double-checked locking, where the volatile field makes the created instance visible to other
     * threads.
     */
    public static StoreFactoryProvider getInstance(){
        if (instance == null) {
            synchronized (StoreFactoryProvider.class) {
                if (instance == null) {
                    instance = new StoreFactoryProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Throws instead of returning null when no factory has been set, and the activator catches
     * this.
     */
    StoreFactory getStoreFactory() throws Exception{
        if (this.storeFactory == null){
            throw new NullPointerException("StoreFactory is null");
        }
        return storeFactory;
    }

    public void setStoreFactory(StoreFactory storeFactory){
        this.storeFactory = storeFactory;
    }
}
