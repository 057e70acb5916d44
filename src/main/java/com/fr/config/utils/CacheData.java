/*
 * Holds one namespace's cached entry data and class-name map; the volatile load flag becomes true
 * only when non-null data is set and returns to false on invalidate.
 */
package com.fr.config.utils;

import java.util.Map;

public class CacheData {
    private DataMap data;
    private Map classInfo;
    private volatile boolean load;

    public DataMap getData() {
        return data;
    }

    public void setData(DataMap data) {
        this.data = data;
        load = data != null;
    }

    public Map getClassInfo() {
        return classInfo;
    }

    public void setClassInfo(Map classInfo) {
        this.classInfo = classInfo;
    }

    protected boolean isLoad() {
        return load;
    }

    protected void invalidate() {
        load = false;
    }
}
