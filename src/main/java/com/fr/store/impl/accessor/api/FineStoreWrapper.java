/*
 * Hands out stores from a built pool and releases that pool.
 */
package com.fr.store.impl.accessor.api;

public interface FineStoreWrapper {

    FineStore getResource();

    void destroy();
}
