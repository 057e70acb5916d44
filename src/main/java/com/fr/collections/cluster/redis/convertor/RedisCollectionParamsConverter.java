/*
 * Lazily created singleton that turns the library's AbstractFineCollectionParams into a Jedis
 * SetParams.
 */
package com.fr.collections.cluster.redis.convertor;

import com.fr.collections.cluster.converter.CollectionParamsConverterAdapter;
import com.fr.collections.cluster.params.AbstractFineCollectionParams;
import com.fr.third.redis.clients.jedis.params.Params;
import com.fr.third.redis.clients.jedis.params.SetParams;

import java.lang.reflect.Field;

public class RedisCollectionParamsConverter extends CollectionParamsConverterAdapter<Params> {

    /**
     * volatile plus the second null check inside the lock lets only one instance be created while
     * later calls skip locking.
     */
    private static volatile RedisCollectionParamsConverter instance;

    public static RedisCollectionParamsConverter getInstance() {
        if (instance == null) {
            synchronized (RedisCollectionParamsConverter.class) {
                if (instance == null) {
                    instance = new RedisCollectionParamsConverter();
                }
            }
        }
        return instance;
    }

    @Override
    public Params converter(AbstractFineCollectionParams params) throws Exception {
        // Copies the option map in one step by writing the private params field declared on
        // SetParams' superclass, instead of calling SetParams' setters; reflection failures such
        // as NoSuchFieldException propagate as the declared Exception.
        SetParams setParams = new SetParams();
        Field field = (setParams.getClass().getSuperclass()).getDeclaredField("params");
        field.setAccessible(true);
        field.set(setParams, params.getParams());
        // Access is switched back off on this Field object after the write.
        field.setAccessible(false);
        return setParams;
    }
}
