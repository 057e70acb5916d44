package com.fr.cache.list;

import com.fr.general.ManagerFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.serialize.SerializationUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An implementation of the <tt>List</tt> interface that stores most of its
 * elements on disk.
 * The number of active cached file pools can be specified.
 */
public class FRCacheList extends AbstractList implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Static and shared by every list, and entries are never removed, so each new list gets a
     * distinct prefix for its lifetime in the process.
     */
    private static List prefix_list = new ArrayList();
    private File cacheDirectory = null; //缓存目录
    private int initCount = 800;
    private String prefix = "FRCL";
    private int activePoolCount = 1;

    private boolean cacheFirst = false;
    private ActiveFileInfo firstCacheInfo = null;
    private List cacheFileList = new ArrayList();
    /**
     * Running start offsets: entry i is the list index of the first element of spilled pool i, and
     * the last entry is the first index held in lastCachePool. With initCount 800 and two spills
     * it reads [0, 800, 1600].
     */
    private IntList cacheIndexList = new IntList();
    /**
     * Tail pool that stays in memory; add spills it once it holds initCount elements.
     */
    private ArrayList lastCachePool = new ArrayList();
    /**
     * LRU order of pool indexes loaded in memory; it always holds activePoolCount entries, and the
     * first one is evicted first.
     */
    private LinkedList cachedPoolIndexLL;
    private Map activeCachePoolMap = new HashMap();

    /**
     * 构造 一个<tt>FRCacheList</tt>
     *
     */
    public FRCacheList(int count, String prefix) {
        this(count, 1, prefix, false);
    }

    public FRCacheList(int count, int activeCacheCount, String prefix, boolean isCacheFirst) {
        initCount = count;
        // Underscores are stripped because "_" separates parts of the cache file names.
        String rep = prefix.replaceAll("_", "");
        this.prefix = "FRCL" + rep;
        String candidate = this.prefix;
        int suffix = 1;
        // Appends 1, 2, ... until the prefix is unused, for example FRCLx, FRCLx1, FRCLx2.
        while (prefix_list.contains(candidate)) {
            candidate = this.prefix + suffix;
            suffix++;
        }
        this.prefix = candidate;

        prefix_list.add(this.prefix);
        // Seed offset 0, so size() is just lastCachePool.size() before anything spills.
        cacheIndexList.add(0);
        activePoolCount = activeCacheCount;
        initCachePoolIndexLL();

        cacheFirst = isCacheFirst;
    }


    private void initCachePoolIndexLL() {
        cachedPoolIndexLL = new LinkedList();
        for (int i = 0; i < activePoolCount; i++) {
            // Placeholder slots with index -3; none is an Integer, so they never match a lookup
            // and are evicted first.
            cachedPoolIndexLL.add(new ActiveFileInfo(-3, null));
        }

    }


    /**
     * Returns the number of elements in this list.
     *
     * @return the number of elements in this list.
     */
    public synchronized int size() {
        // Elements already spilled (the last offset) plus those still in the tail pool.
        return cacheIndexList.get(cacheIndexList.size() - 1) + lastCachePool.size();
    }

    /**
     * Appends the specified element to the end of this list.
     *
     * @param e element to be appended to this list.
     * @return <tt>true</tt> (as per the general contract of the
     * <tt>Collection.add</tt> method).
     */
    public synchronized boolean add(Object e) {
        if (lastCachePool.size() >= initCount) {
            try {
                // Take where the new tail starts before the full pool is moved out; size() is
                // still correct here. It is recorded only once the pool has been stored.
                int newOffset = size();
                // With cacheFirst, the first full pool stays in memory as firstCacheInfo instead
                // of going to disk; a placeholder keeps cacheFileList positions aligned with
                // offsets.
                if ((cacheIndexList.size() == 1) && cacheFirst) {
                    firstCacheInfo = new ActiveFileInfo(0, lastCachePool);
                    lastCachePool = new ArrayList();
                    cacheFileList.add(new Object());
                } else {
                    File tempFile = new File(getCacheDirectory(), getPrefix() + "_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000));
                    int suffix = 0;
                    while (tempFile.exists()) {
                        // The counter is appended to avoid a clash when the time and random part
                        // repeat.
                        tempFile = new File(getCacheDirectory(), getPrefix() + "_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + suffix);
                        suffix++;

                    }
                    SerializationUtils.serializable(lastCachePool, tempFile);
                    // Cleared after writing, so the same list object is reused as the new tail.
                    lastCachePool.clear();
                    tempFile.deleteOnExit();
                    cacheFileList.add(tempFile);
                }
                cacheIndexList.add(newOffset);

            } catch (Exception ex) {
                FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
            }

        }
        lastCachePool.add(e);

        return true;

    }


    /**
     * Replaces the element at the specified position in this list with the
     * specified element.
     *
     * @param index index of element to replace.
     * @param element element to be stored at the specified position.
     * @return the element previously at the specified position.
     * @throws     IndexOutOfBoundsException if index out of range
     *		   <tt>(index &lt; 0 || index &gt;= size())</tt>.
     */
    public synchronized Object set(int index, Object element) {
        rangeCheck(index);
        try{
            int fileIndex = getCachePoolFileIndex(index);
            if (fileIndex == -2) {
                // -2 means the index is in the tail pool; the last offset converts it to a
                // position within the tail.
                return lastCachePool.set(index - cacheIndexList.get(cacheIndexList.size() - 1), element);
            } else {
                ActiveFileInfo activeCachePool = getCachePoolFileByFileIndex(fileIndex);
                if (activeCachePool == null) {
                    return null;
                }
                Object result = activeCachePool.getActiveCachedPool().set(index - cacheIndexList.get(activeCachePool.getFileIndex()), element);
                // Marks the pool dirty so it is written back to its file when evicted.
                activeCachePool.setChanged(true);
                return result;
            }
        }catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
       return null;
    }

    /**
     * Inserts the specified element at the specified position in this list.
     * Shifts the element currently at that position (if any) and any
     * subsequent elements to the right (adds one to their indices).
     *
     * @param index index at which the specified element is to be inserted.
     * @param element element to be inserted.
     * @throws     IndexOutOfBoundsException if index is out of range
     *		   <tt>(index &lt; 0 || index &gt; size())</tt>.
     */
    public synchronized void add(int index, Object element) {
        // Inserting at size() is an append; rangeCheck would reject that index.
        if (index == size()) {
            add(element);
            return;
        }
        rangeCheck(index);
        try{
            int fileIndex = getCachePoolFileIndex(index);
            if (fileIndex == -2) {
                lastCachePool.add(index - cacheIndexList.get(cacheIndexList.size() - 1), element);
            } else {
                ActiveFileInfo activeCachePool = getCachePoolFileByFileIndex(fileIndex);
                if (activeCachePool == null) {
                    return;
                }
                activeCachePool.getActiveCachedPool().add(index - cacheIndexList.get(activeCachePool.getFileIndex()), element);
                // Every later pool starts one place further, so their offsets move up by one; the
                // tail offset is the last entry and moves too.
                for (int k = activeCachePool.getFileIndex() + 1; k < cacheIndexList.size(); k++) {
                    cacheIndexList.set(k, cacheIndexList.get(k) + 1);
                }
                activeCachePool.setChanged(true);
            }
        }catch(Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(),e);
        }
    }

    /**
     * Removes the element at the specified position in this list.
     * Shifts any subsequent elements to the left (subtracts one from their
     * indices).  Returns the element that was removed from the list.
     *
     * @param index the index of the element to removed.
     * @return the element previously at the specified position.
     * @throws     IndexOutOfBoundsException if index out of range
     *		   <tt>(index &lt; 0 || index &gt;= size())</tt>.
     */
    public synchronized Object remove(int index) {
        rangeCheck(index);
        try{
            int fileIndex = getCachePoolFileIndex(index);
            if (fileIndex == -2) {
                return lastCachePool.remove(index - cacheIndexList.get(cacheIndexList.size() - 1));
            } else {
                ActiveFileInfo activeCachePool = getCachePoolFileByFileIndex(fileIndex);
                if (activeCachePool == null) {
                    return null;
                }
                Object result = activeCachePool.getActiveCachedPool().remove(index - cacheIndexList.get(activeCachePool.getFileIndex()));
                // Later offsets move down by one to match the shorter pool.
                for (int k = activeCachePool.getFileIndex() + 1; k < cacheIndexList.size(); k++) {
                    cacheIndexList.set(k, cacheIndexList.get(k) - 1);
                }
                activeCachePool.setChanged(true);
                return result;
            }
        }catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
       return null;
    }

    /**
     * Returns the element at the specified position in this list.
     *
     * @param index index of element to return.
     * @return the element at the specified position in this list.
     * @throws     IndexOutOfBoundsException if index is out of range
     *		   <tt>(index &lt; 0 || index &gt;= size())</tt>.
     */
    public synchronized Object get(int index) {
        try {
            rangeCheck(index);
            int fileIndex = getCachePoolFileIndex(index);
            if (fileIndex == -2) {
                return lastCachePool.get(index - cacheIndexList.get(cacheIndexList.size() - 1));
            } else {
                ActiveFileInfo activeCachePool = getCachePoolFileByFileIndex(fileIndex);
                if (activeCachePool == null) {
                    return null;
                }
                return activeCachePool.getActiveCachedPool().get(index - cacheIndexList.get(activeCachePool.getFileIndex()));
            }
        }catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(),e);
        }
        return null;
    }

    /**
     * Checks if the given index is in range.  If not, throws an
     * IndexOutOfBoundsException.
     */
    private void rangeCheck(int index) {
        int size = size();
        if (index >= size || index < 0) {

            throw new IndexOutOfBoundsException(
                    "Index: " + index + ",Size: " + size);
        }

    }

    private int getCachePoolFileIndex(int index) {
        // Indexes at or past the last offset belong to the tail.
        if (index >= cacheIndexList.get(cacheIndexList.size() - 1)) {
            return -2;
        }
        if (index < 0) {
            return -1;
        }
        // Guess the pool as index / initCount, for example 1700 / 800 = 2; inserts and removes
        // shift pools, so it searches up or down from that guess.
        int guessedPool = Math.min(index / initCount, cacheIndexList.size() - 1);
        if (cacheIndexList.get(guessedPool) <= index) {
            for (int i = guessedPool; i < cacheIndexList.size() - 1; i++) {
                if (index >= cacheIndexList.get(i)) {
                    if (index < cacheIndexList.get(i + 1)) {
                        return i;
                    }

                }
            }
        } else {
            for (int i = guessedPool - 1; i >= 0; i--) {
                if (index >= cacheIndexList.get(i)) {
                    if (index < cacheIndexList.get(i + 1)) {
                        return i;
                    }

                }
            }
        }

        // Only reached if no offset range covers the index.
        return -1;
    }

    private ActiveFileInfo getCachePoolFileByFileIndex(int fileIndex)
            throws IOException, ClassNotFoundException {
        if (fileIndex < 0) {
            return null;
        }
        if ((fileIndex == 0) && (firstCacheInfo != null)) {
            return firstCacheInfo;
        }
        // Boxed so LinkedList.remove(Object) matches by value instead of being read as remove by
        // position.
        Integer poolKey = new Integer(fileIndex);
        boolean cached = cachedPoolIndexLL.remove(poolKey);
        // Cache hit: move the index to the end of the LRU order.
        if (cached) {
            cachedPoolIndexLL.add(poolKey);
            return (ActiveFileInfo) activeCachePoolMap.get(poolKey);
        }
        // Cache miss: evict the least recently used pool, writing it back first only if it
        // changed.
        ActiveFileInfo oldFileInfo = (ActiveFileInfo) activeCachePoolMap.remove(cachedPoolIndexLL.removeFirst());
        writeBackIfChanged(oldFileInfo);
        ActiveFileInfo loadedPool = new ActiveFileInfo(fileIndex, getActiveFileFromDisk(fileIndex));

        cachedPoolIndexLL.add(poolKey);
        activeCachePoolMap.put(poolKey, loadedPool);
        return loadedPool;
    }

    private ArrayList getActiveFileFromDisk(int fileIndex)
            throws IOException, ClassNotFoundException {
        // cacheFileList position equals the pool index; slot 0 holds a placeholder when cacheFirst
        // is set, and that pool is served from firstCacheInfo instead.
        return (ArrayList) SerializationUtils.deserializable((File) cacheFileList.get(fileIndex));
    }

    private synchronized void writeBackIfChanged(ActiveFileInfo pool)
            throws IOException {
        if (pool == null) {
            return;
        }
        if (!pool.isChanged()) {
            return;
        }
        File oldFile = (File) cacheFileList.get(pool.getFileIndex());
        SerializationUtils.serializable(pool.getActiveCachedPool(), oldFile);
    }

    /**
     * Removes all of the elements from this collection.
     * The collection will be empty after this call returns.
     */
    public synchronized void clear() {
        // Resets to the empty state: a single 0 offset and fresh placeholder LRU slots. Evicted
        // pools are not written back because their files are deleted with the directory.
        lastCachePool.clear();
        cacheFileList.clear();

        cacheIndexList.clear();
        cacheIndexList.add(0);
        initCachePoolIndexLL();

        activeCachePoolMap.clear();
        if (firstCacheInfo != null) {
            firstCacheInfo.activeCachedPool.clear();
            firstCacheInfo = null;
        }

        if (this.cacheDirectory != null) {
            StableUtils.deleteFile(cacheDirectory);
            cacheDirectory = null;
        }
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Created lazily on the first spill with a unique timestamped name under the cache provider
     * directory, and marked for deletion on exit.
     */
    private File getCacheDirectory() {
        if (cacheDirectory == null) {
            cacheDirectory = new File(ManagerFactory.getCacheProvider().getCacheDirectory(),
                    "DATA_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000));
            int suffix = 0;
            while (cacheDirectory.exists()) {
                cacheDirectory = new File(ManagerFactory.getCacheProvider().getCacheDirectory(),
                        "DATA_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + suffix);
                suffix++;
            }
            StableUtils.mkdirs(cacheDirectory);
            cacheDirectory.deleteOnExit();
        }
        return cacheDirectory;
    }

    public String toString() {
        return "FRCacheList" + hashCode();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.cacheDirectory != null) {
            StableUtils.deleteFile(cacheDirectory);
            cacheDirectory = null;
        }
    }

    /**
     * One in-memory pool: its index in the offset list, its elements, and whether it has changed
     * since it was loaded.
     */
    private class ActiveFileInfo implements Serializable {
        private int fileIndex;
        private ArrayList activeCachedPool;
        private boolean isChanged;

        public ActiveFileInfo(int fileIndex, ArrayList pool) {
            this.fileIndex = fileIndex;
            activeCachedPool = pool;
            isChanged = false;
        }

        public int getFileIndex() {
            return fileIndex;
        }

        public ArrayList getActiveCachedPool() {
            return activeCachedPool;
        }

        public boolean isChanged() {
            return isChanged;
        }

        public void setChanged(boolean b) {
            isChanged = b;
        }
    }


}
