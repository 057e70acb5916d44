/*
 * Base for interruption conditions that holds a metric and keeps counters shared by every instance
 * of the same subclass. interrupt() runs the subclass's doInterrupt check and counts each true
 * result in TIMES, while incr() counts events in NUMBERS. Both counters live in static maps keyed
 * by the concrete class, so they outlast single instances and are not reset here.
 */
package com.fr.interruption;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractCondition<T> implements Condition<T> {

    /**
     * Keyed by getClass(), so two instances of one subclass add to the same count.
     */
    private static final Map<Class, AtomicLong> TIMES = new ConcurrentHashMap<>();
    private static final Map<Class, AtomicLong> NUMBERS = new ConcurrentHashMap<>();
    protected T metric;

    @Override
    public T getMetric() {
        return metric;
    }

    @Override
    public void setMetric(T t) {
        metric = t;
    }

    @Override
    public boolean interrupt() {
        boolean doit = doInterrupt();
        if(doit) {
            AtomicLong al = TIMES.get(getClass());
            // Double-checked creation under the map lock gives concurrent first callers one shared
            // counter, so no increment lands on a discarded counter.
            if(al == null) {
                synchronized (TIMES) {
                    al = TIMES.get(getClass());
                    if(al == null) {
                        al = new AtomicLong(0);
                        TIMES.put(getClass(), al);
                    }
                }
            }
            al.incrementAndGet();
        }
        return doit;
    }

    /**
     * the specific condition
     * @return true to interrupt
     */
    public abstract boolean doInterrupt();

    @Override
    public long getInterruptTimes() {
        AtomicLong al = TIMES.get(getClass());
        if (al != null) {
            return al.get();
        }
        return 0;
    }

    @Override
    public void incr() {
        AtomicLong al = NUMBERS.get(getClass());
        if(al == null) {
            synchronized (NUMBERS) {
                al = NUMBERS.get(getClass());
                if(al == null) {
                    al = new AtomicLong(0);
                    NUMBERS.put(getClass(), al);
                }
            }
        }
        al.incrementAndGet();
    }

    @Override
    public long getIncrNum() {
        AtomicLong al = NUMBERS.get(getClass());
        if (al != null) {
            return al.get();
        }
        return 0;
    }

    @Override
    public boolean ignored() {
        return InterruptionConfig.getInstance().ignored();
    }
}
