/*
 * Interns one LockPath per joined path name, so every caller naming the same segments shares one
 * instance, with its per-thread hold map and its count of shared holders. RecursiveReentrantLock
 * updates that state while synchronized on the instance, and ReentrantLock checks the reader limit
 * before letting a thread re-enter.
 */
package com.fr.collections.common;

import com.fr.stable.AssistUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * a=>b=>c锁，在a,b,c上分别记入
 */
public class LockPath {

    private String[] lockArray;

    private Map<Long, LockCount> lockMap = new ConcurrentHashMap<>();

    private AtomicInteger readers = new AtomicInteger(0);

    private static final Map<String, LockPath> PATHS = new ConcurrentHashMap<>();

    private static final int READER_LIMIT = 50;


    private LockPath(String... path) {
        lockArray = path;
    }

    /**
     * Double-checked creation under the class lock keeps two threads from storing different
     * instances for one name; the final get returns whichever was stored.
     */
    public static LockPath fromPath(String... path) {
        if (path == null) {
            throw new IllegalArgumentException();
        }

        String name = nameFromPath(path);

        if (!PATHS.containsKey(name)) {
            synchronized (LockPath.class) {
                if (!PATHS.containsKey(name)) {
                    LockPath lockPath = new LockPath(path);
                    PATHS.put(name, lockPath);
                }
            }
        }

        return PATHS.get(name);
    }

    /**
     * True once 50 or more shared holds are counted on this path.
     */
    public boolean reachReaderLimit() {
        synchronized (this){
            if (readers.intValue() >= READER_LIMIT) {
                return true;
            } else {
                return false;
            }
        }

    }

    public Map<Long, LockCount> getLockMap() {
        return lockMap;
    }

    public AtomicInteger getReaders() {
        return readers;
    }

    /**
     * Returns a copy, so callers that shorten it, as getLockObjects does, leave the path
     * unchanged.
     */
    public String[] getLockArray() {
        return lockArray.clone();
    }

    @Override
    public String toString() {
        return AssistUtils.toString(lockArray);
    }

    /**
     * Prefixes each segment with a slash, e.g. a and b become /a/b.
     */
    private static String nameFromPath(String... path) {
        StringBuilder sb = new StringBuilder();
        for (String p : path) {
            sb.append("/").append(p);
        }

        return sb.toString();
    }
}
