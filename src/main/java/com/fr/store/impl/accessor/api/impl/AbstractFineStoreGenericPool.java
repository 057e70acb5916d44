/*
 * Re-declares both pool operations as abstract, so the standalone and cluster pools that extend it
 * each supply their own type check and building step.
 */
package com.fr.store.impl.accessor.api.impl;

import com.fr.collections.config.CollectionsConfig;
import com.fr.store.impl.accessor.api.FineStoreGenericPool;
import com.fr.store.impl.accessor.api.FineStoreWrapper;

public abstract class AbstractFineStoreGenericPool<T> implements FineStoreGenericPool<T> {

    @Override
    public abstract boolean accept(CollectionsConfig config);

    @Override
    public abstract FineStoreWrapper refresh(T config);

}
