/*
 * Pairs a scan cursor, kept as a String, with the page of results returned alongside it.
 */
package com.fr.collections.cluster.params;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class FineScanResult<T> {

    private String cursor;
    private List<T> results;

    public FineScanResult(String cursor, List<T> results) {
        this.cursor = cursor;
        this.results = results;
    }

    /**
     * Decodes the cursor bytes as UTF-8; every JVM supports that charset, so the catch is not
     * expected to run.
     */
    public FineScanResult(byte[] cursor, List<T> results) {
        try {
            this.cursor = new String(cursor, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        this.results = results;
    }

    public String getCursor() {
        return cursor;
    }

    public List<T> getResult() {
        return results;
    }
}
