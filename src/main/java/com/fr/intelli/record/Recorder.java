/*
 * Keyed writer of contexts with calculation-end and recover hooks, looked up through
 * RecorderFactory.
 */
package com.fr.intelli.record;

public interface Recorder<T> {
    void write(String key, T context);

    void calculationEnd(String key, T context);

    void recover();
}
