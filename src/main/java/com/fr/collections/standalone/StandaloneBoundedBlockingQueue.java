/*
 * Fixed-capacity blocking queue backed by ArrayBlockingQueue. The constructor turns on fairness,
 * so blocked threads are served in FIFO order.
 */
package com.fr.collections.standalone;

import com.fr.collections.api.FineBoundedBlockingQueue;

import java.util.concurrent.ArrayBlockingQueue;

public class StandaloneBoundedBlockingQueue<V> extends ArrayBlockingQueue<V> implements FineBoundedBlockingQueue<V>, StandaloneObject {

    public StandaloneBoundedBlockingQueue(int capacity) {
        super(capacity, true);
    }

}
