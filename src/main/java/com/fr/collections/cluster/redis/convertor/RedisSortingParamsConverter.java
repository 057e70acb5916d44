/*
 * Lazily created singleton that turns FineSortingParams into a Jedis SortingParams.
 */
package com.fr.collections.cluster.redis.convertor;

import com.fr.collections.cluster.converter.SortParamsConverterAdapter;
import com.fr.collections.cluster.params.FineSortingParams;
import com.fr.third.redis.clients.jedis.SortingParams;

import java.lang.reflect.Field;

public class RedisSortingParamsConverter extends SortParamsConverterAdapter<SortingParams> {

    private static volatile RedisSortingParamsConverter instance;

    /**
     * Double-checked creation on a volatile field, so one instance is shared.
     */
    public static RedisSortingParamsConverter getInstance() {
        if (instance == null) {
            synchronized (RedisScanParamsConverter.class) {
                if (instance == null) {
                    instance = new RedisSortingParamsConverter();
                }
            }
        }
        return instance;
    }

    @Override
    public SortingParams converter(FineSortingParams sortingParams) throws Exception {
        SortingParams redisParams = new SortingParams();
        // Unlike the collection converter, the params field is looked up on SortingParams itself,
        // and the whole option list is swapped in by reflection; a missing field surfaces as
        // NoSuchFieldException.
        Field field = SortingParams.class.getDeclaredField("params");
        field.setAccessible(true);
        field.set(redisParams, sortingParams.getParams());
        field.setAccessible(false);
        return redisParams;
    }
}
