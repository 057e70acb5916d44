/*
 * Named long counter whose methods follow AtomicLong. The getAndX forms return the previous value,
 * the XAndGet forms the new one, and intValue narrows the long.
 */
package com.fr.collections.api;

public interface FineAtomicLong extends FineCollectionObject{

    long get();
    void set(long value);
    void lazySet(long value);
    long getAndSet(long value);
    boolean compareAndSet(long expectValue, long newValue);
    boolean weakCompareAndSet(long expectValue, long newValue);
    long getAndIncrement();
    long getAndDecrement();
    long getAndAdd(long delta);

    long incrementAndGet();
    long decrementAndGet();
    long addAndGet(long delta);
    int intValue();
    long longValue();
    float floatValue();
    double doubleValue();
}
