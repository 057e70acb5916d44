/*
 * Implements a Map whose values live on disk. Each value is serialized with SerializationUtils
 * into its own file inside a per-instance DATA_ directory under the cache provider's cache
 * directory, and an in-memory table maps each key to its file. get, put and remove touch those
 * files on every call, so values must be Serializable, and a read returns whatever is deserialized
 * from the file. Entry iteration wraps the key-to-file entries and reads a value only when asked.
 * clear and release delete the whole directory; getCacheDirectory makes a new one once the old one
 * is gone.
 */
package com.fr.cache;

import com.fr.general.ManagerFactory;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.serialize.SerializationUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DiskCacheMap extends AbstractMap {
    /**
     * 存放cache.
     */
    private File cacheDirectory = null;
    private String prefix = "MapCache";
    /**
     * Maps each key to the File that holds its value; Hashtable makes each single call on it
     * synchronized.
     */
    private Map key_file_map = new Hashtable();

    public DiskCacheMap() {
        // Creates the directory eagerly, so it exists before the first put.
        this.cacheDirectory = this.getCacheDirectory();
    }

    public boolean containsKey(Object key) {
        return key_file_map.containsKey(key);
    }

    public Object put(Object key, Object value) {
        // An existing key reuses its file: the old value is read back for the return value, then
        // overwritten in place.
        if (key_file_map.containsKey(key)) {
            synchronized (key_file_map) {
                File f = (File) key_file_map.get(key);
                if (f != null) {
                    Object oldObj = null;
                    // If reading the old value fails, the new value is not written and null is
                    // returned; if only the write fails, the old value is still returned.
                    try {
                        oldObj = SerializationUtils.deserializable(f);
                        SerializationUtils.serializable((Serializable) value, f);
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }
                    return oldObj;
                }
            }
        }
        // A new key gets a fresh file named MapCache_<millis>_<0..999>; getCacheDirectory
        // recreates the directory if clear has deleted it.
        File f = new File(this.getCacheDirectory(), this.getPrefix() + "_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000));
        try {
            SerializationUtils.serializable((Serializable) value, f);
        } catch (FileNotFoundException e) {
            FineLoggerFactory.getLogger().error("\n" + InterProviderFactory.getProvider().getLocText("Fine-Core_Cache_Dir_File_Permission_Error") + "\n" + e.getMessage(), e);
        } catch (IOException e) {
            ;
        }
        // The mapping is recorded whether or not the write succeeded, and put of a new key always
        // returns null.
        key_file_map.put(key, f);
        return null;
    }

    public Object remove(Object key) {
        synchronized (key_file_map) {
            // The mapping is dropped first; the old value is then read back on a best-effort basis
            // before the file is deleted, and an unknown key yields null.
            File f = (File) key_file_map.remove(key);
            if (f != null) {
                Object oldObj = null;
                try {
                    oldObj = SerializationUtils.deserializable(f);
                } catch (Exception e) {
                }
                StableUtils.deleteFile(f);
                return oldObj;
            }
            return null;
        }
    }

    public Object get(Object key) {
        synchronized (key_file_map) {
            File f = (File) key_file_map.get(key);
            // Returns null for an unknown key and for a file that cannot be read; only a missing
            // file is logged.
            Object obj = null;
            if (f != null) {
                try {
                    obj = SerializationUtils.deserializable(f);
                } catch (FileNotFoundException e) {
                    FineLoggerFactory.getLogger().error("\n" + InterProviderFactory.getProvider().getLocText("Fine-Core_Cache_Dir_File_Permission_Error") + "\n" + e.getMessage(), e);
                } catch (Exception e) {
                    ;
                }
            }
            return obj;
        }
    }

    /**
     * size.
     */
    public int size() {
        return key_file_map.size();
    }

    /**
     * entry set.
     */
    public Set entrySet() {
        // Each call builds a new view over key_file_map that supports iteration, size and clear,
        // while contains and remove throw UnsupportedOperationException.
        return new CacheEntrySet();
    }

    /**
     * clear.
     */
    public void clear() {
        // Drops every mapping and deletes the directory along with its files; the next put creates
        // a new directory through getCacheDirectory.
        key_file_map.clear();
        if (cacheDirectory != null) {
            StableUtils.deleteFile(cacheDirectory);
        }
    }

    private String getPrefix() {
        return prefix;
    }

    private File getCacheDirectory() {
        // Builds a new directory when none is set yet or the old one has been deleted.
        if (cacheDirectory == null||!cacheDirectory.exists()) {
            cacheDirectory = new File(ManagerFactory.getCacheProvider().getCacheDirectory(), "DATA_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000));
            int i = 0;
            while (cacheDirectory.exists()) {
                // On a name clash, a counter is appended to a freshly drawn name, e.g.
                // DATA_<millis>_<n>0 and then DATA_<millis>_<m>1, until an unused name is found.
                cacheDirectory = new File(ManagerFactory.getCacheProvider().getCacheDirectory(), "DATA_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + i);
                i++;
            }
            StableUtils.mkdirs(cacheDirectory);
            // At JVM exit, deleteOnExit can only remove the directory if it is empty by then.
            cacheDirectory.deleteOnExit();
        }
        return cacheDirectory;
    }

    /**
     * Deletes the directory and its files but keeps the key mappings, so a later get finds no file
     * and returns null.
     */
    public void release() {
        if (cacheDirectory != null) {
            StableUtils.deleteFile(cacheDirectory);
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        // Runs when the finalizer is invoked, so a map that was never released still removes its
        // directory.
        this.release();
    }

    /**
     * Cache的 entry
     */
    static class CacheEntry implements Map.Entry {
        /**
         * The wrapped entry from key_file_map, whose value is the File that holds the serialized
         * value.
         */
        Map.Entry entry;

        CacheEntry(Map.Entry entry) {
            this.entry = entry;
        }

        public Object getKey() {
            return entry.getKey();
        }

        public Object getValue() {
            Object value = entry.getValue();
            if (value != null) {
                try {
                    // Reads the file again on every call; a read failure is logged and yields
                    // null.
                    value = SerializationUtils.deserializable((File) value);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    value = null;
                }
            }
            return value;
        }

        public Object setValue(Object value) {
            Object oldObj = null;
            Object oldValue = entry.getValue();
            if (oldValue != null) {
                try {
                    oldObj = SerializationUtils.deserializable((File) oldValue);
                    // Overwrites the existing file in place and returns the previous value; the
                    // key-to-file mapping does not change.
                    SerializationUtils.serializable((Serializable) value, (File) oldValue);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    oldObj = null;
                }
            }
            return oldObj;
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof CacheEntry)) {
                return false;
            }
            CacheEntry en = (CacheEntry) obj;
            return entry.equals(en.entry);
        }

        public int hashCode() {
            // The +1 keeps this hash apart from the wrapped entry's hash while staying consistent
            // with equals, which compares the wrapped entries.
            return entry.hashCode() + 1;
        }

        public String toString() {
            return "CacheEntry" + entry.toString();
        }
    }

    private class CacheEntryIterator implements Iterator {
        Iterator entries;
        /**
         * Remembers the entry most recently returned by next, for use by remove.
         */
        private transient Map.Entry last;

        public CacheEntryIterator() {
            entries = key_file_map.entrySet().iterator();
        }

        public boolean hasNext() {
            return entries.hasNext();
        }

        public Object next() {
            Map.Entry en = (Map.Entry) entries.next();
            last = en;
            return new CacheEntry(en);
        }

        public void remove() {
            entries.remove();
            if (last != null) {
                DiskCacheMap.this.remove(last.getKey());
            }
        }
    }

    private class CacheEntrySet extends AbstractSet {
        public Iterator iterator() {
            return new CacheEntryIterator();
        }

        public boolean contains(Object o) {
            throw new UnsupportedOperationException();
        }

        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }

        public int size() {
            return DiskCacheMap.this.size();
        }

        public void clear() {
            DiskCacheMap.this.clear();
        }
    }

}
