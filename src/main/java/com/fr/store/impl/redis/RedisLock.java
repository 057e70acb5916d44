/*
 * Implements the lock primitives over the store: acquiring writes the key only when it is absent,
 * and releasing deletes it inside a store transaction. Both run through StoreTemplate callbacks
 * that receive the store resource.
 */
package com.fr.store.impl.redis;

import com.fr.plugin.transform.FunctionRecorder;
import com.fr.stable.serialize.SerializationUtils;
import com.fr.store.access.AccessActionCallback;
import com.fr.store.access.ResourceHolder;
import com.fr.store.impl.AbstractLock;
import com.fr.store.impl.StoreTemplate;
import com.fr.store.impl.accessor.api.FineStore;
import com.fr.store.impl.accessor.api.FineStoreTransaction;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

@FunctionRecorder
public class RedisLock extends AbstractLock {
    @Override
    public boolean setIfNotExist(final String group, final String key, final Object value) {
        return setIfNotExist(group, key, value, 0);
    }

    /**
     * Serializes value with Java serialization and issues setnx on the key's bytes. A reply above
     * zero means this call created the key, so the lock is held. value must be Serializable or the
     * cast throws ClassCastException.
     */
    private boolean setIfNotExist(final String group, final String key, final Object value, final long expire) {
        return StoreTemplate.getInstance().execute(new AccessActionCallback<Boolean>() {
            @Override
            public Boolean doInServer(ResourceHolder resourceHolder) {
                FineStore redisTransaction = (FineStore) resourceHolder.getResource();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                SerializationUtils.serialize((Serializable) value, baos);
                return redisTransaction.setnx(key.getBytes(), baos.toByteArray()) > 0;
            }
        });
    }

@Override
public boolean deleteLock(final String group, final String key){
  return  StoreTemplate.getInstance().executeWithTransaction(new AccessActionCallback<Boolean>() {
        @Override
        public Boolean doInServer(ResourceHolder resourceHolder) {
            FineStoreTransaction redisTransaction = (FineStoreTransaction) resourceHolder.getResource();
            try {
                // Any failure is rethrown unchecked. Success returns true whether or not the key
                // existed.
                redisTransaction.del(key.getBytes());
            } catch (Exception e) {
                throw new RuntimeException("redis del failed", e);
            }
            return true;
        }
    });
    }
}
