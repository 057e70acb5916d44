package com.fr.store;

/**
 * 可清理的资源
 * Something that holds background threads or connections and releases them on {@link #clean()},
 * for example when it is replaced by a new one.
 */
public interface CleanCapable {

    /**
     * 释放持有的线程和连接
     */
    void clean();
}
