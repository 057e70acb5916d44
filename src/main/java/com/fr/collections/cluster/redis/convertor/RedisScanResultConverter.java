/*
 * Lazily created singleton that wraps a Jedis ScanResult into a FineScanResult with the same
 * cursor and result list.
 */
package com.fr.collections.cluster.redis.convertor;

import com.fr.collections.cluster.converter.ScanResultConverterAdapter;
import com.fr.collections.cluster.params.FineScanResult;
import com.fr.third.redis.clients.jedis.ScanResult;

public class RedisScanResultConverter<V> extends ScanResultConverterAdapter<ScanResult<V>, V> {

    /**
     * Raw-typed, so the one instance serves every element type V.
     */
    private static volatile RedisScanResultConverter instance;

    public static RedisScanResultConverter getInstance() {
        if (instance == null) {
            synchronized (RedisScanParamsConverter.class) {
                if (instance == null) {
                    instance = new RedisScanResultConverter();
                }
            }
        }
        return instance;
    }

    @Override
    public FineScanResult<V> converter(ScanResult<V> scanResult) {
        // The cursor string and result list go across unchanged; no elements are converted.
        return new FineScanResult<V>(scanResult.getCursor(), scanResult.getResult());
    }
}
