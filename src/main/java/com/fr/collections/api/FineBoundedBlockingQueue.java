package com.fr.collections.api;

/**
 * 有界的阻塞队列
 */
public interface FineBoundedBlockingQueue<V> extends FineBlockingQueue<V> {

}
