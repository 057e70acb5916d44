/*
 * Carries a match pattern and an optional count for scan calls; count stays null when the
 * no-argument or single-argument constructor is used.
 */
package com.fr.collections.cluster.params;

/**
 * @description: 模糊匹配
 */
public class FineScanParams {

    /**
     * 模糊匹配的key
     */
    private String matchKey;

    /**
     * 数量
     */
    private Integer count;

    public FineScanParams() {
    }

    public FineScanParams(String matchKey) {
        this.matchKey = matchKey;
    }

    public FineScanParams(String matchKey, Integer count) {
        this.matchKey = matchKey;
        this.count = count;
    }

    public String getMatchKey() {
        return matchKey;
    }

    public void setMatchKey(String matchKey) {
        this.matchKey = matchKey;
    }

    /**
     * Null until a count is given, so callers must check before unboxing.
     */
    public Integer getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
