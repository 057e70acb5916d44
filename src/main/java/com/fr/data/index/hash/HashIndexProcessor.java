/*
 * Singleton processor that wraps each requested data model and column in a new HashIndex.
 */
package com.fr.data.index.hash;

import com.fr.general.data.DataModel;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.impl.AbstractIndexProcessor;

public class HashIndexProcessor extends AbstractIndexProcessor {
    private volatile static HashIndexProcessor instance;

    /**
     * Double-checked locking. The volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static HashIndexProcessor getInstance(){
        if (null == instance){
            synchronized(HashIndexProcessor.class){
                if (null == instance){
                    instance = new HashIndexProcessor();
                }
            }
        }
        return instance;
    }

    @Override
    public ObjectHolder createIndex(ObjectHolder dataModel, int column) {
        return new ObjectHolder(new HashIndex(dataModel.get(DataModel.class), column));
    }
    
}
