/*
 * Sets up and tears down the thread's transaction resources through SyncManager: bindResource puts
 * nine fresh, empty containers under fixed keys, and unbindResource removes the same nine keys.
 * Both methods must list identical keys, or an entry outlives the transaction on that thread.
 */
package com.fr.transaction;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * 事务辅助类
 */
public class TransactionHelper {

    /**
     * Calling this again on the same thread replaces every container with a new empty one,
     * dropping what an earlier call collected. Afterwards isTransactionOpen(CHECK_KEY) returns
     * true, and after unbindResource it returns false.
     */
    public static void bindResource() {
        SyncManager.bindResource(TransactionConstants.NOTIFY_KEY, new HashSet<String>());
        SyncManager.bindResource(SyncManager.CHECK_KEY, new HashMap<String, Integer>());
        SyncManager.bindResource(TransactionConstants.CALLBACK, new LinkedList<WorkerCallBack>());
        SyncManager.bindResource("ClassHelperDao", new LinkedList<Long>());
        SyncManager.bindResource("EntityDao", new LinkedList<Long>());
        SyncManager.bindResource("XmlEntityDao", new LinkedList<Long>());
        SyncManager.bindResource("XmlEntity_Batch", new HashMap<Serializable, Date>());
        SyncManager.bindResource("Entity_Batch", new HashMap<Serializable, Date>());
        SyncManager.bindResource("ClassHelper_Batch", new HashMap<Serializable, Date>());
    }

    public static void unbindResource() {
        SyncManager.unbindResource(TransactionConstants.NOTIFY_KEY);
        SyncManager.unbindResource(SyncManager.CHECK_KEY);
        SyncManager.unbindResource(TransactionConstants.CALLBACK);
        SyncManager.unbindResource("ClassHelperDao");
        SyncManager.unbindResource("EntityDao");
        SyncManager.unbindResource("XmlEntityDao");
        SyncManager.unbindResource("XmlEntity_Batch");
        SyncManager.unbindResource("Entity_Batch");
        SyncManager.unbindResource("ClassHelper_Batch");
    }

}
