/*
 * Runs callbacks against resources borrowed from FineStorePool and releases them when the callback
 * ends. There are three modes: a plain connection, a connection switched into a transaction, and a
 * TransactionResource that mixes a plain client with a lazily opened transaction. The callback
 * sees only a ResourceHolder and must cast getResource to the type its mode supplies.
 */
package com.fr.store.impl;

import com.fr.store.access.AccessActionCallback;
import com.fr.store.access.ResourceHolder;
import com.fr.store.impl.accessor.FineStorePool;
import com.fr.store.impl.accessor.api.FineStore;
import com.fr.store.impl.accessor.api.FineStoreTransaction;

/**
 * 通过模板，隔离ResourceHolder和不同库类的FineStore实现操作细节
 */
public class StoreTemplate {

    /**
     * Eager singleton; the private constructor keeps it the only instance.
     */
    private static StoreTemplate storeTemplate = new StoreTemplate();

    public static StoreTemplate getInstance() {

        return storeTemplate;
    }

    private StoreTemplate() {
    }

    /**
     * @param action 获取资源之后的行为
     * @param <T>    返回结果
     * @return T
     */
    public <T> T execute(AccessActionCallback<T> action) {
        final FineStore resource = FineStorePool.getPool().getResource();

        if (resource == null) {
            throw new RuntimeException("Redis pool connection error");
        }

        try {
            return action.doInServer(new ResourceHolder() {

                @Override
                public Object getResource() {
                    return resource;
                }
            });
        } finally {
            // Closing in finally returns the connection whether the callback returns or throws.
            resource.close();
        }
    }

    /**
     * 有事务回滚需求的操作
     */
    public <T> T executeWithTransaction(AccessActionCallback<T> action) {
        final FineStore jedis = FineStorePool.getPool().getResource();

        if (jedis == null) {
            throw new RuntimeException("Redis pool connection error");
        }

        final FineStoreTransaction transaction = jedis.multi();
        T result = null;

        try {

            result = action.doInServer(new ResourceHolder() {
                @Override
                public Object getResource() {
                    return transaction;
                }
            });

            // exec runs only after the callback returns normally. If the callback throws, exec is
            // skipped and the connection is just closed.
            transaction.exec();

        } finally {
            jedis.close();
        }

        return result;
    }

    /**
     * 事务过程中根据操作情况，可能需要交替使用client和transaction<br>
     * 即对结果有读需求，强制redis执行，但又要将中间的操作缓存
     */
    public <T> T executeFindWhenTransaction(AccessActionCallback<T> action) {

        final TransactionResource transactionResource = new TransactionResource(FineStorePool.getPool());
        try {
            return action.doInServer(new ResourceHolder() {
                @Override
                public Object getResource() {
                    return transactionResource;
                }
            });
        } finally {
            // close runs any queued transaction and releases both connections, as
            // TransactionResource.close describes.
            transactionResource.close();
        }
    }

    public void close() {

        // Closes the pool returned by FineStorePool.getPool, which is the pool every execute
        // method borrows from.
        FineStorePool.getPool().close();
    }
}
