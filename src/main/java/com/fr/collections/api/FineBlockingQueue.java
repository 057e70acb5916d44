package com.fr.collections.api;

import java.util.concurrent.BlockingQueue;

/**
 * 阻塞队列
 */
public interface FineBlockingQueue<V> extends BlockingQueue<V>, FineQueue<V>, FineCollectionObject {

}
