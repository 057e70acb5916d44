/*
 * Keeps locks in an in-process concurrent map keyed by lock key. setIfNotExist claims a key only
 * if no holder exists for it, and deleteLock releases the key. The table name passed to both is
 * not used, so one key is a single lock across all table names. LockHolder can carry a creation
 * time and a lifetime, and the inner cleanup thread can sweep expired holders, but clean itself
 * does nothing.
 */
package com.fr.store.impl;

import com.fr.store.CleanCapable;
import com.fr.store.StateProcessor;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MemoryLock extends AbstractLock implements CleanCapable {

    private ConcurrentMap<String, LockHolder> lockTable = new ConcurrentHashMap<>();

    public MemoryLock() {
    }

    @Override
    public void clean() {
    }


    @Override
    public synchronized boolean setIfNotExist(String tableName, String key, Object value) {
        LockHolder holder = lockTable.get(key);
        if (holder == null) {
            lockTable.put(key, new LockHolder(value));
            return true;

        } else {
            return false;

        }
    }

    @Override
    public boolean deleteLock(String tableName, String key) {

    	// Removes any holder and reports true even when none existed.
    	lockTable.remove(key);
        return true;
    }

    private class LockHolder {

        private Object value;

        private long createTime;

        private long activeTime;

        /**
         * Leaves both times at zero, which isExpire reads as never expiring; setIfNotExist builds
         * holders this way.
         */
        public LockHolder(Object value) {
            this.value = value;
        }

        public LockHolder(Object value, long createTime, long activeTime) {
            this.value = value;
            this.createTime = createTime;
            this.activeTime = activeTime;
        }

        public Object getValue() {
            return value;
        }

        /**
         * Expires once the current time passes createTime + activeTime. For example, a holder
         * created at 1000 with 500 active is expired from 1501 ms on.
         */
        private boolean isExpire() {

            if (this.createTime == 0L && this.activeTime == 0L) {
                return false;

            } else if (System.currentTimeMillis() > this.createTime + this.activeTime) {
                return true;

            } else {
                return false;

            }
        }
    }

    private class CleanUpThread extends Thread implements StateProcessor {

        private int fiveMinutes = 5 * 60 * 1000;

        public CleanUpThread(String name) {

            super(name);
        }

        public void removeExpireState() {

            // Collects expired keys in a first pass and removes them in a second pass.
            List<String> tempStorage = new LinkedList<String>();
            Set<Map.Entry<String, LockHolder>> set = lockTable.entrySet();
            for (Map.Entry<String, LockHolder> entry : set) {

                LockHolder holder = entry.getValue();

                if (holder.isExpire()) {

                    tempStorage.add(entry.getKey());
                }
            }

            for (String key : tempStorage) {
                lockTable.remove(key);
            }
        }

        @Override
        public void run() {

            while (true) {

                try {

                    Thread.sleep(fiveMinutes);

                    removeExpireState();

                } catch (InterruptedException e) {

                    break;

                } catch (Throwable e) {

                }
            }
        }
    }

}
