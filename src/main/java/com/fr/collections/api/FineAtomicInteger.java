/*
 * Named integer counter whose methods follow AtomicInteger. The getAndX forms return the value
 * before the change, and the XAndGet forms return the value after it.
 */
package com.fr.collections.api;

public interface FineAtomicInteger extends FineCollectionObject{

    int get();
    void set(int value);
    void lazySet(int value);
    int getAndSet(int value);
    boolean compareAndSet(int expectValue, int newValue);
    boolean weakCompareAndSet(int expectValue, int newValue);
    int getAndIncrement();
    int getAndDecrement();
    int getAndAdd(int delta);

    int incrementAndGet();
    int decrementAndGet();
    int addAndGet(int delta);
    int intValue();
    long longValue();
    float floatValue();
    double doubleValue();
}
