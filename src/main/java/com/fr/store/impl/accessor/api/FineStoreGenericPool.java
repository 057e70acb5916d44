/*
 * Declares how a config's type is matched and how a store wrapper is built from it.
 */
package com.fr.store.impl.accessor.api;

import com.fr.collections.config.CollectionsConfig;

public interface FineStoreGenericPool<T> {

    boolean accept(CollectionsConfig config);

    FineStoreWrapper refresh(T config);
}
