/*
 * Unchecked error that arrayToString raises for null or unpaired content.
 */
package com.fr.analysis.record;

public class RecorderException extends RuntimeException {
    public RecorderException(String msg) {
        super("Record error:" + msg);
    }
}
