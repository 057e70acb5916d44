package com.fr.stable.collections.concurrent.map;

import java.util.Iterator;

/**
 * A map from 64-bit integers to values of type V.
 */
public abstract class LongMap<V> {

    /**
     * Returns the value for the specified key, or null if there is no such value.
     */
    public abstract V get(long key);

    /**
     * Puts the specified key-value pair into the map.
     *
     * @return The old value associated with the key in the map, or null if there
     *         was no such value.
     */
    public abstract V put(long key, V value);

    /**
     * Removes the specified key and its value from the map.
     *
     * @return The value that was associated with the key in the map before the
     *         removal, or null if there was no such value.
     */
    public abstract V remove(long key);

    /**
     * Removes all key-value pairs from the map.
     */
    public abstract void clear();

    /**
     * The number of key-value pairs in the map.
     */
    public abstract int size();

    /**
     * Whether the map contains no key-value pairs.
     */
    public abstract boolean isEmpty();

    /**
     * An iterator of the values in the map.
     */
    public abstract Iterator<V> valuesIterator();

    /**
     * An iterator of the key-value pairs in the map.
     */
    public abstract LongMapIterator<V> longMapIterator();

    /**
     * Builds "SimpleName[k1 => v1, k2 => v2]", for example "IntLongMap[3 => a, 7 => b]". An empty
     * map gives "SimpleName[]". Null values print as "null" through StringBuilder.append.
     */
    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append(getClass().getSimpleName());
        buff.append('[');
        boolean first = true;
        // moveToNext must be called before the first key() or value(), so the loop tests it first.
        // The cursor starts before the first pair.
        for (LongMapIterator<V> it = longMapIterator(); it.moveToNext(); ) {
            // The separator goes before every pair except the first, so there is no trailing ", ".
            if (first)
                first = false;
            else
                buff.append(", ");
            buff.append(it.key());
            buff.append(" => ");
            buff.append(it.value());
        }
        buff.append(']');
        return buff.toString();
    }

    /**
     * An iterator over the values in a map, paired with the corresponding keys.
     */
    public interface LongMapIterator<V> {
        /**
         * Returns the key for the current key-value pair.
         */
        long key();

        /**
         * Returns the value for the current key-value pair.
         */
        V value();

        /**
         * Moves the iterator to the next key-value pair.
         *
         * @return false if the iterator has advanced past the last key-value pair.
         */
        boolean moveToNext();

        /**
         * Removes the current key-value pair from the map.
         */
        void remove();
    }

}
