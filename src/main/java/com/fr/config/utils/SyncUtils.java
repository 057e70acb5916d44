/*
 * Holds per-thread state for a sync pass: a flag saying data should be read from the database, and
 * lists of Conf and UniqueKey objects recorded while that pass runs. UniqueKey records itself when
 * its namespace is set while the flag is on. reset rolls every recorded object back and then
 * empties both lists. Because all state is ThreadLocal, each call only affects the calling thread.
 */
package com.fr.config.utils;

import com.fr.config.holder.Conf;

import java.util.LinkedList;
import java.util.List;

public class SyncUtils {

    private static final ThreadLocal<Boolean> RETRIEVE_DATA_FROM_DB = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    private static final ThreadLocal<List<Conf>> CONFS_IN_TRANSACTIONS = new ThreadLocal<List<Conf>>() {
        @Override
        protected List<Conf> initialValue() {
            return new LinkedList();
        }
    };

    private static final ThreadLocal<List<UniqueKey>> BUSINESS_OBJECTS_IN_TRANSACTION = new ThreadLocal<List<UniqueKey>>() {
        @Override
        protected List<UniqueKey> initialValue() {
            return new LinkedList<>();
        }
    };

    /**
     * Sets the flag for the current thread only; it stays set until release is called on that same
     * thread.
     */
    public static void sync() {
        RETRIEVE_DATA_FROM_DB.set(true);
    }


    public static void release() {
        RETRIEVE_DATA_FROM_DB.set(false);
    }


    public static boolean getStatus() {
        return RETRIEVE_DATA_FROM_DB.get();
    }


    public static void addConf(Conf conf) {
        CONFS_IN_TRANSACTIONS.get().add(conf);
    }

    public static void addBusinessObject(UniqueKey uniqueKey) {
        BUSINESS_OBJECTS_IN_TRANSACTION.get().add(uniqueKey);
    }


    /**
     * The reset loops must run before the lists are cleared, or nothing would be rolled back; for
     * a UniqueKey, reset only nulls its namespace, so an object recorded twice is harmless.
     */
    public static void reset() {
        for (Conf conf : CONFS_IN_TRANSACTIONS.get()) {
            conf.reset();
        }
        for(UniqueKey uniqueKey : BUSINESS_OBJECTS_IN_TRANSACTION.get()) {
            uniqueKey.reset();
        }
        releaseConfs();
        releaseBusinessObjects();
    }


    public static void releaseConfs() {
        CONFS_IN_TRANSACTIONS.get().clear();
    }


    public static void releaseBusinessObjects() {
        BUSINESS_OBJECTS_IN_TRANSACTION.get().clear();
    }

}
