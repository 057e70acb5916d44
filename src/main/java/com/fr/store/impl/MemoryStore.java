/*
 * Keeps table-scoped key/value state in process memory, with optional per-key expiry records and
 * two mirrored alias indexes per table (alias to keys, and key to aliases). Saves write the value,
 * then the expiry record or the alias links. delete removes a value together with its expiry
 * record and alias links, and deleteAlias deletes every key linked to an alias. A background
 * thread started by the constructor periodically deletes keys whose expiry record reports expired,
 * and get hides such keys until then. Per-table inner maps are created lazily, with a second
 * lookup under the store's monitor.
 */
package com.fr.store.impl;

import com.fr.serialization.Serializer;
import com.fr.store.CacheKey;
import com.fr.store.CleanCapable;
import com.fr.store.Converter;
import com.fr.store.StateProcessor;
import com.fr.store.StorageStatistics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class MemoryStore extends AbstractStore implements CleanCapable, StorageStatistics {

    /**
     * Maps table name to key to the stored object. Values are held as given, because the
     * Serializer overloads ignore the serializer.
     */
    private Map<String, Map<String, Object>> storage = new ConcurrentHashMap<String, Map<String, Object>>();

    /**
     * Maps table name to key to CacheKey. A key with no entry here is never hidden by get and
     * never removed by the sweep.
     */
    private Map<String, Map<String, CacheKey>> expireKeyManager = new ConcurrentHashMap<String, Map<String, CacheKey>>();

    /**
     * Maps table name to alias to the keys linked to that alias; it mirrors keyAliasIndex.
     */
    private Map<String, Map<String, Set<String>>> aliasKeyIndex = new ConcurrentHashMap<String, Map<String, Set<String>>>();

    /**
     * Maps table name to key to that key's aliases. delete uses it to find which alias sets it
     * must unlink the key from.
     */
    private Map<String, Map<String, Set<String>>> keyAliasIndex = new ConcurrentHashMap<String, Map<String, Set<String>>>();

    /**
     * Both constructors start this thread, so every instance owns a running sweep thread until
     * clean interrupts it.
     */
    private CheckStateThread cleanThread = new CheckStateThread(MemoryStore.class.getName() + " state clean Thread");

    public MemoryStore() {
        cleanThread.start();
    }

    /**
     * The interval is set before start and is passed straight to Thread.sleep, so it is in
     * milliseconds.
     */
    public MemoryStore(int cleanThreadSleepTime) {

        this.cleanThread.setSleepTime(cleanThreadSleepTime);
        cleanThread.start();
    }

    @Override
    public void clean() {

        // Interrupting ends the sweep loop. If the interrupt lands during a sweep rather than a
        // sleep, the flag stays set and the next sleep throws at once, so the thread still exits.
        if (!cleanThread.isInterrupted()) {
            cleanThread.interrupt();
        }
    }

    @Override
    public long getCount(String tableName) {
        // Counts every key still in the table, including expired ones that the sweep has not yet
        // removed.
        Map table = storage.get(tableName);
        if (table == null) {
            return 0;
        } else {
            return table.size();
        }
    }

    @Override
    public void save(String tableName, String key, Object value) throws Exception {

        // The first read takes no lock. The table is created under the monitor after a second
        // lookup, so two concurrent first saves share one table.
        Map table = storage.get(tableName);

        if (table == null) {

            synchronized (this) {
                table = storage.get(tableName);
                if (table == null) {
                    table = new ConcurrentHashMap<String, Object>();
                    storage.put(tableName, table);
                }

            }
        }

        table.put(key, value);

        // A plain save drops any earlier expiry record, which makes the key permanent; the
        // expiring overloads add a new record right afterwards.
        Map expireKeyTable = expireKeyManager.get(tableName);
        if (expireKeyTable != null) {
            expireKeyTable.remove(key);
        }
    }

    /**
     * The serializer is ignored and the object is stored as is.
     */
    @Override
    public void save(String tableName, String key, Object value, Serializer serializer) throws Exception {

        save(tableName, key, value);
    }

    @Override
    public void save(String tableName, String key, Object value, long expire) throws Exception {

        // This save first clears any old expiry record, and then a fresh CacheKey is recorded with
        // the given expire and the current time.
        save(tableName, key, value);
        Map expireKeyTable = expireKeyManager.get(tableName);

        if (expireKeyTable == null) {

            synchronized (this) {

                expireKeyTable = expireKeyManager.get(tableName);
                if (expireKeyTable == null) {
                    expireKeyTable = new ConcurrentHashMap<String, CacheKey>();
                    expireKeyManager.put(tableName, expireKeyTable);
                }
            }

        }

        expireKeyTable.put(key, new CacheKey(expire, System.currentTimeMillis()));
    }

    @Override
    public void save(String tableName, String key, Object value, Serializer serializer, long expire) throws Exception {

        save(tableName, key, value, expire);
    }

    @Override
    public void delete(String tableName, String key) {

        // Each map is checked for null separately, because a table may hold values without expiry
        // records or aliases.
        Map table = storage.get(tableName);

        if (table != null) {
            table.remove(key);
        }

        //remove expire time.
        Map expireKeyTable = expireKeyManager.get(tableName);

        if (expireKeyTable != null) {
            expireKeyTable.remove(key);
        }

        Map kaTable = keyAliasIndex.get(tableName);
        if (kaTable != null) {

            // Removing the key's alias set yields the aliases to unlink, and the key is then
            // dropped from each alias's key set. An alias whose set becomes empty stays in
            // aliasKeyIndex.
            Set keys = (Set) kaTable.remove(key);

            if (keys != null) {
                Iterator<String> iterator = keys.iterator();

                while (iterator.hasNext()) {

                    String alias = iterator.next();
                    Map akTable = aliasKeyIndex.get(tableName);

                    if (akTable != null) {
                        Set aliasKeys = (Set) akTable.get(alias);

                        if (aliasKeys != null) {
                            aliasKeys.remove(key);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void deleteAlias(String tableName, String alias) {
        Map akTable = aliasKeyIndex.get(tableName);

        if (akTable != null) {
            // The alias entry is removed before the loop, so each delete call finds no set for
            // this alias and only unlinks the key from its other aliases.
            Set keys = (Set)akTable.remove(alias);

            if (keys != null) {
                Iterator<String> iterator = keys.iterator();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    delete(tableName, key);
                }
            }
        }
    }

    /**
     * A table/key pair collected during a sweep, so that deletion can happen after the scan.
     */
    private class UniqueKey {
        private String tableName;
        private String key;

        public UniqueKey(String tableName, String key) {
            this.tableName = tableName;
            this.key = key;
        }
    }

    /**
     * Sweeps expired keys on a fixed sleep interval, three minutes by default, until the thread is
     * interrupted.
     */
    class CheckStateThread extends Thread implements StateProcessor {

        private int threeMinutes = 3 * 60 * 1000;

        private int sleepTime = threeMinutes;

        CheckStateThread(String name) {

            super(name);
        }

        void setSleepTime(int sleepTime) {
            this.sleepTime = sleepTime;
        }

        public void removeExpireState() {

            List<UniqueKey> tempStorage = new LinkedList<UniqueKey>();
            // Scans first and then deletes through MemoryStore.delete, so the value and both alias
            // indexes are cleaned along with the expiry record.
            Set<Map.Entry<String, Map<String, CacheKey>>> set = expireKeyManager.entrySet();

            for (Map.Entry<String, Map<String, CacheKey>> entry : set) {

                String tableName = entry.getKey();

                Map<String, CacheKey> subMap = entry.getValue();
                Set<Map.Entry<String, CacheKey>> expireKeySet = subMap.entrySet();

                for (Map.Entry<String, CacheKey> expireEntry : expireKeySet) {

                    CacheKey key = expireEntry.getValue();

                    if (key.isExpire()) {
                        tempStorage.add(new UniqueKey(tableName, expireEntry.getKey()));
                    }
                }
            }

            for (UniqueKey key : tempStorage) {

                MemoryStore.this.delete(key.tableName, key.key);
            }
        }

        @Override
        public void run() {

            while (true) {

                try {

                    // Any failure other than an interrupt is swallowed so the loop keeps running;
                    // only an interrupt ends it.
                    Thread.sleep(sleepTime);

                    removeExpireState();

                } catch (InterruptedException e) {

                    break;

                } catch (Throwable e) {

                }
            }
        }
    }

    @Override
    public void save(String tableName, String key, Object value, Converter converter) throws Exception {

        // A null converter is rejected before anything is stored.
        if (converter == null) {
            throw new NullPointerException("covert cannot be null");
        }

        // The aliases are computed before the value is saved, so a converter that throws leaves
        // the store unchanged.
        String[] aliases = converter.createAlias(value);

        this.save(tableName, key, value);

        // A null or empty alias array stores the value with no links. Aliases from earlier saves
        // of the same key are kept, so a key's links only grow until delete.
        if (aliases != null && aliases.length > 0) {
            Map<String, Set<String>> kaTable = keyAliasIndex.get(tableName);

            if (kaTable == null) {
                synchronized (this) {
                    kaTable = keyAliasIndex.get(tableName);
                    if (kaTable == null) {
                        kaTable = new ConcurrentHashMap<String, Set<String>>();
                        keyAliasIndex.put(tableName, kaTable);
                    }
                }
            }

            Set<String> aliasSet = kaTable.get(key);
            if (aliasSet == null) {
                synchronized (this) {
                    aliasSet = kaTable.get(key);
                    if (aliasSet == null) {
                        // Copy-on-write sets let readers such as getAlias and delete iterate while
                        // other saves add members.
                        aliasSet = new CopyOnWriteArraySet<String>();
                        kaTable.put(key, aliasSet);
                    }
                }
            }

            // Repeated aliases in the array are added once. For example, {a, a, b} links the key
            // to a and b.
            for (String alias : aliases) {
                if (!aliasSet.contains(alias)) {
                    aliasSet.add(alias);
                }
            }

            // Each alias gets the key added to its reverse set, and the per-table and per-alias
            // containers are created on first use.
            for (String alias : aliases) {

                Map<String, Set<String>> akTable = aliasKeyIndex.get(tableName);
                if (akTable == null) {
                    synchronized (this) {
                        akTable = aliasKeyIndex.get(tableName);
                        if (akTable == null) {
                            akTable = new ConcurrentHashMap<String, Set<String>>();
                            aliasKeyIndex.put(tableName, akTable);
                        }
                    }
                }

                Set<String> keys = akTable.get(alias);
                if (keys == null) {
                    synchronized (this) {
                        keys = akTable.get(alias);
                        if (keys == null) {
                            keys = new CopyOnWriteArraySet<String>();
                            akTable.put(alias, keys);
                        }
                    }
                }

                if (!keys.contains(key)) {
                    keys.add(key);
                }
            }
        }
    }

    @Override
    public void save(String tableName, String key, Object value, Converter converter, long expire) throws Exception {

        // Expiry is recorded after the aliased save, which has just removed any previous expiry
        // record for the key.
        this.save(tableName, key, value, converter);

        Map expireKeyTable = expireKeyManager.get(tableName);

        if (expireKeyTable == null) {

            synchronized (this) {

                expireKeyTable = expireKeyManager.get(tableName);
                if (expireKeyTable == null) {
                    expireKeyTable = new ConcurrentHashMap<String, CacheKey>();
                    expireKeyManager.put(tableName, expireKeyTable);
                }
            }

        }

        expireKeyTable.put(key, new CacheKey(expire, System.currentTimeMillis()));
    }

    @Override
    public Set<String> groupOfSameAlias(String schema, String alias) throws Exception {
        Map<String, Set<String>> akTable = this.aliasKeyIndex.get(schema);
        return getMembers(alias, akTable);
    }

    @Override
    public Set<String> aliasesOfKey(String schema, String key) throws Exception {
        Map<String, Set<String>> kaTable = this.keyAliasIndex.get(schema);
        return getMembers(key, kaTable);
    }

    @Override
    public void clear(String schema) {

        // Removes a table from all four maps under the monitor, so this cannot interleave with the
        // locked creation of that table's inner maps.
        synchronized (this) {
            this.storage.remove(schema);
            this.aliasKeyIndex.remove(schema);
            this.expireKeyManager.remove(schema);
            this.keyAliasIndex.remove(schema);
        }
    }

    @Override
    public Map<String, Object> getAllTableEntries(String tableName) {
        Map<String, Object> table = this.storage.get(tableName);

        if (table != null) {
            // Returns the live table, so changes made through it reach the store; a missing table
            // yields a new, detached empty map.
            return table;
        }
        return new HashMap<String, Object>();
    }

    @Override
    public Set<String> getAllTableKeys(String tableName) {
        Map<String, Object> table = this.storage.get(tableName);

        if (table != null) {
            // The key set is a view of the live table and includes expired keys that have not yet
            // been swept.
            return table.keySet();
        }
        return new HashSet<String>();
    }

    @Override
    public void restart() {

        // Replaces the four maps without taking the monitor. The sweep thread keeps running and
        // reads the new expireKeyManager on its next sweep.
        this.storage = new ConcurrentHashMap<String, Map<String, Object>>();
        this.expireKeyManager = new ConcurrentHashMap<String, Map<String, CacheKey>>();
        this.aliasKeyIndex = new ConcurrentHashMap<String, Map<String, Set<String>>>();
        this.keyAliasIndex = new ConcurrentHashMap<String, Map<String, Set<String>>>();
    }

    @Override
    public void refresh() {
    }

    /**
     * Returns the live index set when one exists, so it reflects later saves and deletes;
     * otherwise it returns a new empty set.
     */
    private Set<String> getMembers(String key, Map<String, Set<String>> kaTable) {

        if (kaTable == null) {
            return new HashSet<String>();
        }

        Set<String> aliases = kaTable.get(key);

        if (aliases == null) {
            return new HashSet<String>();

        } else {
            return aliases;

        }
    }

    @Override
    public Object get(String tableName, String key) throws Exception {

        // An expired key reads as null even though its value stays until the sweep deletes it. An
        // unexpired key has update called on its record before the value is read.
        Map expireKeyTable = expireKeyManager.get(tableName);

        if (expireKeyTable != null) {

            CacheKey expireKey = (CacheKey) expireKeyTable.get(key);

            if (expireKey != null) {

                if (expireKey.isExpire()) {
                    return null;

                } else {
                    expireKey.update();

                }
            }
        }

        Map table = storage.get(tableName);

        if (table == null) {
            return null;
        }

        return table.get(key);
    }

    @Override
    public Object get(String tableName, String key, Serializer serializer) throws Exception {

        return get(tableName, key);
    }

    @Override
    public List<Object> getAlias(String schema, String alias) throws Exception {
        // Returns null, not an empty list, when the table or the alias has no links. Linked keys
        // for which get returns null are skipped.
        Map akTable = this.aliasKeyIndex.get(schema);

        if (akTable == null) {
            return null;
        }

        Set<String> keys = (Set<String>) akTable.get(alias);

        if (keys == null) {
            return null;
        }

        List<Object> list = new LinkedList<Object>();

        Iterator<String> iterator = keys.iterator();

        while (iterator.hasNext()) {

            String key = iterator.next();

            // Each get call also runs the expiry check, and the update, for that key.
            if (this.get(schema, key) != null) {
                list.add(this.get(schema, key));
            }
        }

        return list;
    }


}
