package com.fr.interruption;

/**
 * A metric is set first, then interrupt decides; the counters persist across instances.
 */
public interface Condition<T> {

    /**
     *
     * @param metric metric type
     */
    void setMetric(T metric);

    /**
     *
     * @return metric type
     */
    T getMetric();

    ConditionScene getScene();

    /**
     * whether to interrupt
     * @return true to break
     */
    boolean interrupt();

    /**
     * get the history interrupt times
     * @return interrupt times
     */
    long getInterruptTimes();

    /**
     * the history number grow
     */
    void incr();

    /**
     * get the history number of do some thing
     */
    long getIncrNum();

    /**
     * whether to ignored
     */
    boolean ignored();
}
