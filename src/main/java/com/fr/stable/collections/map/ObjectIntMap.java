/*
 * Keys and primitive values sit in parallel arrays at the same index, placed by linear probing,
 * and put, get and resize all find slots through indexOf. Capacity starts at 16 and only doubles,
 * so it stays a power of two, which the mask in indexOf depends on.
 */
package com.fr.stable.collections.map;

import java.util.Arrays;

/**
 * 值为int的map，值以基本类型保存，不为每个值创建Integer对象。使用开放寻址，键不能为null。
 * 不是线程安全的。
 *
 * @param <K> 键的类型
 */
public class ObjectIntMap<K> {

    private static final int DEFAULT_CAPACITY = 16;

    private Object[] keys;
    private int[] values;
    private int size;

    public ObjectIntMap() {
        keys = new Object[DEFAULT_CAPACITY];
        values = new int[DEFAULT_CAPACITY];
    }

    /**
     * 放入键值对，键已存在时覆盖原来的值
     *
     * @param key   键，不能为null
     * @param value 值
     */
    public void put(K key, int value) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }
        int index = indexOf(key, keys);
        if (keys[index] == null) {
            keys[index] = key;
            size++;
        }
        values[index] = value;
        // 装载因子超过0.5时扩容
        if (size * 2 > keys.length) {
            // With 16 slots, the ninth distinct key makes 9 * 2 = 18 > 16, so the table grows to
            // 32. Keeping at least half the slots empty ensures the probe loop in indexOf reaches
            // a null and stops.
            resize(keys.length * 2);
        }
    }

    /**
     * 取键对应的值
     *
     * @param key          键
     * @param defaultValue 键不存在时返回的值
     * @return 键对应的值或者defaultValue
     */
    public int get(K key, int defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        int index = indexOf(key, keys);
        return keys[index] == null ? defaultValue : values[index];
    }

    /**
     * 清空
     */
    public void clear() {
        Arrays.fill(keys, null);
        // Values are left in place but can't be reached, because get reads a value only when its
        // key slot is set; capacity is not reduced.
        size = 0;
    }


    /**
     * 找到键所在的位置，或者键应该放入的空位置
     */
    private static int indexOf(Object key, Object[] table) {
        int mask = table.length - 1;
        int h = key.hashCode();
        // Folds the high 16 bits into the low ones, since the mask keeps only low bits: hash
        // 0x10000 becomes 0x10001 and lands in slot 1 of 16 instead of slot 0.
        int index = (h ^ (h >>> 16)) & mask;
        while (table[index] != null && !table[index].equals(key)) {
            index = (index + 1) & mask;
        }
        return index;
    }

    private void resize(int capacity) {
        Object[] oldKeys = keys;
        int[] oldValues = values;
        keys = new Object[capacity];
        values = new int[capacity];
        for (int i = 0; i < oldKeys.length; i++) {
            if (oldKeys[i] != null) {
                int index = indexOf(oldKeys[i], keys);
                keys[index] = oldKeys[i];
                values[index] = oldValues[i];
            }
        }
    }
}
