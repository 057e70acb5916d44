/*
 * Tracks which session ids are open for each remote address in a static map, folding every address
 * that WebUtils.isLocalHost accepts into the single key "localhost". The add and remove methods
 * create and drop address keys as session ids come and go. isAddressOverFlow then decides whether
 * a not-yet-tracked address fits under a cap on distinct addresses. All of them share one static
 * read-write lock.
 */
package com.fr.web.core;

import com.fr.stable.StringUtils;
import com.fr.third.javax.annotation.Nonnull;
import com.fr.web.utils.WebUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RemoteAddressManager {

    private static final ReadWriteLock LOCK = new ReentrantReadWriteLock();
    private static final Lock READ =LOCK.readLock();
    private static final Lock WRITE = LOCK.writeLock();

    private static final String LOCAL_IP = "localhost";

    /**
     * Keyed by normalized address; each value holds the session ids seen from that address.
     */
    private static Map<String, Set<String>> addressManager = new ConcurrentHashMap<>();

    public static void add(@Nonnull String address, @Nonnull String sessionId) {
        if (WebUtils.isLocalHost(address)) {
            address = LOCAL_IP;
        }
        READ.lock();
        try {
            // Creates the set the first time an address is seen, so the following get finds a set
            // to add to.
            if (!addressManager.containsKey(address)) {
                addressManager.put(address, new HashSet<String>());
            }
            addressManager.get(address).add(sessionId);
        } finally {
            READ.unlock();
        }
    }

    public static void remove(@Nonnull String address, @Nonnull String sessionId) {
        if (WebUtils.isLocalHost(address)) {
            address = LOCAL_IP;
        }
        // Addresses with no entry return before the write lock is taken.
        if (!addressManager.containsKey(address)) {
            return;
        }
        WRITE.lock();
        try {
            Set set = addressManager.get(address);
            set.remove(sessionId);
            // Dropping the emptied key frees its place in the distinct-address count that
            // isAddressOverFlow compares with max.
            if (set.isEmpty()) {
                addressManager.remove(address);
            }

        } finally {
            WRITE.unlock();
        }
    }

    private static void removeAllAddress() {
        WRITE.lock();
        try {
            addressManager.clear();
        } finally {
            WRITE.unlock();
        }
    }

    /**
     * 是否超过限制
     */
    public static boolean isAddressOverFlow(@Nonnull String address, int max) {
        if (WebUtils.isLocalHost(address)) {
            address = LOCAL_IP;
        }
        READ.lock();
        try {
            // An address already tracked, or a blank one, never counts as overflow, since
            // admitting it adds no new key.
            if (addressManager.containsKey(address) || StringUtils.isBlank(address)) {
                return false;
            }
        } finally {
            READ.unlock();
        }
        // A new address overflows once the number of tracked addresses has reached max; with max 3
        // and three addresses tracked, 3 <= 3 gives true.
        return max <= addressManager.size();
    }

    @Nonnull
    public static Collection<String> getAllAddresses() {
        // Callers get a read-only view of the live key set, so later adds and removes show through
        // it.
        return Collections.unmodifiableSet(addressManager.keySet());
    }

}
