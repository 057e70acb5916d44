/*
 * Stores resource file names, in their given order, together with the Transmitter that reads them.
 */
package com.fr.stable.bridge;

/**
 * 同一类别下按顺序聚合在一起的静态资源: 资源路径及读取资源内容的方式
 */
public class Aggregate {

    private final String[] filenames;
    private final Transmitter transmitter;

    public Aggregate(String[] filenames, Transmitter transmitter) {
        // The array is cloned so later edits by the caller don't reach it, and null becomes an
        // empty array.
        this.filenames = filenames == null ? new String[0] : filenames.clone();
        this.transmitter = transmitter;
    }
}
