/*
 * Stores values in an array indexed directly by each key's number and grows it on demand. Reads
 * take no lock: they read the volatile array reference once and treat an index past its end as
 * absent. Writes lock the map, so growing and setting cannot interleave with another writer.
 */
package com.fr.stable.script;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * 以PropertiesKey的序号为下标的属性表, 线程安全
 */
public class PropertiesMap<T> {

    private volatile AtomicReferenceArray<T> values = new AtomicReferenceArray<T>(16);

    public PropertiesMap() {
    }

    /**
     * 取值
     *
     * @param key 键
     * @return 值, 没有时返回null
     */
    public T get(PropertiesKey key) {
        int index = key.getIndex();
        // Reading the array into a local keeps the length check and the get on the same array,
        // even if put swaps in a bigger one meanwhile.
        AtomicReferenceArray<T> current = values;
        return index < current.length() ? current.get(index) : null;
    }

    /**
     * 存值
     *
     * @param key   键
     * @param value 值
     */
    public void put(PropertiesKey key, T value) {
        int index = key.getIndex();
        synchronized (this) {
            if (index >= values.length()) {
                // At least doubles. With length 16, index 20 gives max(21, 32) = 32, while index
                // 40 gives 41.
                AtomicReferenceArray<T> bigger = new AtomicReferenceArray<T>(Math.max(index + 1, values.length() * 2));
                for (int i = 0; i < values.length(); i++) {
                    bigger.set(i, values.get(i));
                }
                values = bigger;
            }
            values.set(index, value);
        }
    }
}
