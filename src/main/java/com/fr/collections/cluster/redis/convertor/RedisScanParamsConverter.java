/*
 * Lazily created singleton that builds a Jedis ScanParams from FineScanParams.
 */
package com.fr.collections.cluster.redis.convertor;

import com.fr.collections.cluster.converter.ScanParamsConverterAdapter;
import com.fr.collections.cluster.params.FineScanParams;
import com.fr.third.redis.clients.jedis.ScanParams;

public class RedisScanParamsConverter extends ScanParamsConverterAdapter<ScanParams> {

    private static volatile RedisScanParamsConverter instance;

    /**
     * Double-checked creation on a volatile field, so one instance is shared.
     */
    public static RedisScanParamsConverter getInstance() {
        if (instance == null) {
            synchronized (RedisScanParamsConverter.class) {
                if (instance == null) {
                    instance = new RedisScanParamsConverter();
                }
            }
        }
        return instance;
    }

    @Override
    public ScanParams converter(FineScanParams fineParams) {
        ScanParams scanParams = new ScanParams();
        Integer count = fineParams.getCount();
        String matchKey = fineParams.getMatchKey();
        // count and match are set only when given, so a null leaves ScanParams without that
        // option, e.g. count 100 with no match key yields a scan carrying only COUNT 100.
        if (count != null){
            scanParams.count(count);
        }
        if (matchKey != null){
            scanParams.match(matchKey);
        }

        return scanParams;
    }

}
