/*
 * Commons-pool2 object pool typed for FineFTP clients; all pooling behaviour is inherited from
 * GenericObjectPool.
 */
package com.fr.ftp.pool;

import com.fr.ftp.client.FineFTP;
import com.fr.third.org.apache.commons.pool2.PooledObjectFactory;
import com.fr.third.org.apache.commons.pool2.impl.GenericObjectPool;
import com.fr.third.org.apache.commons.pool2.impl.GenericObjectPoolConfig;

public class GenericFineFTPPool extends GenericObjectPool<FineFTP>{

    /**
     * Uses pool2's default settings, not the FineFTPPoolConfig values.
     */
    public GenericFineFTPPool(PooledObjectFactory<FineFTP> factory) {
        super(factory);
    }

    public GenericFineFTPPool(PooledObjectFactory<FineFTP> factory, GenericObjectPoolConfig config) {
        super(factory, config);
    }
}
