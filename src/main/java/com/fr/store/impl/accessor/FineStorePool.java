/*
 * Keeps one process-wide source of stores that outside code supplies through setRealClient, and
 * hands stores out through getResource. getResource works only after a non-null wrapper has been
 * set. close releases the wrapper and drops the reference, while destroy releases it but keeps the
 * reference.
 */
package com.fr.store.impl.accessor;

import com.fr.store.impl.accessor.api.FineStore;
import com.fr.store.impl.accessor.api.FineStoreWrapper;

public class FineStorePool {

    /**
     * Set to 1 by the first non-null client and never reset to 0, so after close it is the null
     * check on realClient that makes getResource throw.
     */
    private volatile int poolStatus = 0;

    private static FineStorePool instance = new FineStorePool();

    private FineStoreWrapper realClient = null;

    private FineStorePool() {
    }

    public static FineStorePool getPool() {
        return instance;
    }

    public static FineStorePool getInstance() {
        return instance;
    }

    /**
     * Throws IllegalStateException until a client has been set and while none is held, and
     * otherwise delegates to the wrapper.
     */
    public FineStore getResource() {
        if (poolStatus == 0 || realClient == null) {
            throw new IllegalStateException("The Redis connection pool is initializing,Please try again later.");
        }
        return realClient.getResource();
    }

    public void setRealClient(FineStoreWrapper client){
        // Passing null clears the client but leaves poolStatus as it was.
        this.realClient = client;
        if (this.realClient != null){
            this.poolStatus = 1;
        }
    }

    public void destroy(){
        if (realClient != null){
            realClient.destroy();
        }
    }

    public void close() {
        if (realClient != null){
            realClient.destroy();
            realClient = null;
        }
    }
}
