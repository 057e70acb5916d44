/*
 * Lazily opens up to two pooled connections: one used as a plain client for reads, and one
 * switched into a transaction for queued writes. This lets a callback read results right away
 * while its writes are batched. Each getter caches what it returns, so repeated calls reuse the
 * same connection or transaction until close.
 */
package com.fr.store.impl;

import com.fr.store.impl.accessor.FineStorePool;
import com.fr.store.impl.accessor.api.FineStore;
import com.fr.store.impl.accessor.api.FineStoreTransaction;

/**
 * 混合Client和Transaction的资源
 * <p>
 * 在连续两次下载中采用了相同获取pool的方式因此有一定冗余<br/>
 * Transaction中设定了value值的缓存，一旦关闭则缓存被销毁<br/>
 * 故Transaction不能在get操作过程中使用重复的Transaction<br/>
 */
public class TransactionResource {
    private FineStoreTransaction transaction;
    private FineStore transClient;
    private FineStore client;
    private FineStorePool pool;

    public TransactionResource(FineStorePool pool) {
        this.pool = pool;
    }

    /**
     * 大量的get动作直接在Transaction中进行会导致value类型不便转换<br/>
     * 故采用单独client获取value值<br/>
     */
    public FineStore getClient() {

        if (client != null) {
            return client;
        }

        // The client is borrowed on the first call only, and it is a separate connection from the
        // transaction's.
        client = pool.getResource();
        return client;
    }

    public FineStoreTransaction getTransaction() {

        if (transaction != null) {
            return transaction;
        }

        // The transaction's connection is kept in transClient so that close can release it after
        // exec.
        transClient = pool.getResource();
        transaction = transClient.multi();
        return transaction;
    }

    /**
     * Each step catches its own failure so later resources are still released; a failed exec is
     * rethrown once everything is released. Exec runs before its connection is closed.
     */
    public void close() {
        RuntimeException execFailure = null;
        if (client != null) {
            try {
                client.close();
            } catch (Exception ignore) {

            }
        }

        if (transaction != null) {
            try {
                transaction.exec();
            } catch (Exception e) {
                // Checked exceptions are wrapped so that close can rethrow the failure without
                // declaring it.
                execFailure = e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);

            }
        }

        if (transClient != null) {
            try {
                transClient.close();
            } catch (Exception ignored) {

            }
        }

        if (execFailure != null) {
            throw execFailure;
        }
    }
}
