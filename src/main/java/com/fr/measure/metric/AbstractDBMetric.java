/*
 * Base DBMetric that derives getSqlTime from the other two timings.
 */
package com.fr.measure.metric;

public abstract class AbstractDBMetric implements DBMetric {

    /**
     * sql执行时间
     * 包括游标（异步获取时间）和执行时间
     *
     * @return
     */
    @Override
    public long getSqlTime() {
        // For example, a cursor time of 30 plus a query time of 70 gives 100, in whatever unit the
        // setters received.
        return getCursorTime() + getQueryTime();
    }
}
