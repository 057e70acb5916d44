/*
 * Turns the raw reply of a hash scan run through a script into a FineScanResult of byte-array
 * entries. The reply must be a two-element list: the cursor as bytes, then a flat list of
 * alternating field and value bytes. convertValue decodes the cursor with SafeEncoder and pairs
 * the flat list into read-only Map.Entry objects in reply order.
 */
package com.fr.collections.cluster.redis.convertor;

import com.fr.collections.cluster.params.FineScanResult;
import com.fr.collections.cluster.redis.Convertor;
import com.fr.third.redis.clients.jedis.util.SafeEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EvalHScanReplayConvertor implements Convertor<FineScanResult<Map.Entry<byte[], byte[]>>> {

    /**
     * Shared empty result with cursor "0", returned for a null reply.
     */
    public static final FineScanResult<Map.Entry<byte[], byte[]>> NULL_VALUE = new FineScanResult<Map.Entry<byte[], byte[]>>("0", new ArrayList<Map.Entry<byte[], byte[]>>());

    @Override
    public FineScanResult<Map.Entry<byte[], byte[]>> convert(Object o) {
        return convert(o, NULL_VALUE);
    }

    @Override
    public FineScanResult<Map.Entry<byte[], byte[]>> convert(Object o, FineScanResult<Map.Entry<byte[], byte[]>> retDefault) {
        return o == null ? NULL_VALUE : convertValue(o);
    }

    private FineScanResult<Map.Entry<byte[], byte[]>> convertValue(Object o){
        List<Object> result = (List<Object>) o;
        String cursor = SafeEncoder.encode((byte[]) result.get(0));
        final List<Map.Entry<byte[], byte[]>> results = new ArrayList<Map.Entry<byte[], byte[]>>();
        List<byte[]> rawResults = (List<byte[]>) result.get(1);
        // 原始结果按 key、value 交替排列
        for (int i = 0; i < rawResults.size(); i++) {
            final byte[] key = rawResults.get(i++);
            final byte[] value = rawResults.get(i);
            Map.Entry<byte[], byte[]> entry = new Map.Entry<byte[], byte[]>(){

                @Override
                public byte[] getKey() {
                    return key;
                }

                @Override
                public byte[] getValue() {
                    return value;
                }

                @Override
                public byte[] setValue(byte[] value) {
                    // Entries are read-only; changing a value throws.
                    throw new UnsupportedOperationException("HScan item unsupported operation");
                }
            };
            results.add(entry);
        }

        return new FineScanResult<Map.Entry<byte[], byte[]>>(cursor, results);
    }
}
