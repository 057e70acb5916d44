/*
 * Builds dotted record keys by joining a namespace with item names. The namespace is this class's
 * simple name, which getSimpleName always returns here because the constructor is private. So
 * getNodeCount yields "FineClusterRecord.nodeCount".
 */
package com.fr.cluster.engine.assist.record;

import com.fr.stable.StringUtils;

public class FineClusterRecord {
    private volatile static FineClusterRecord instance = null;
    private static final String NODE_COUNT = "nodeCount";
    private static final String DOT = ".";

    private FineClusterRecord() {

    }

    public static FineClusterRecord getInstance() {
        if (instance == null) {
            synchronized (FineClusterRecord.class) {
                if (instance == null) {
                    instance = new FineClusterRecord();
                }
            }
        }
        return instance;
    }

    public String getNodeCount() {
        return combine(getNameSpace(), NODE_COUNT);
    }

    public String getNameSpace() {
        return this.getClass().getSimpleName();
    }

    public String combine(String... items) {
        return StringUtils.join(DOT, items);
    }
}
