/*
 * Pairs a key with its row index; the fields are package-visible, so index code in this package
 * reads row directly.
 */
package com.fr.data.index;

/**
 * 索引中的一项: 值与其所在行
 */
public class Entry {

    Object key;
    int row;

    public Entry(Object key, int row) {
        this.key = key;
        this.row = row;
    }

    public Object getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key + "@" + row;
    }
}
