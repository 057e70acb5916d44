/*
 * Holds a list of objects in a fixed-size array pool; each time the pool fills, it is serialized
 * as a whole to a new file in a lazily created directory under the cache provider's directory, and
 * the same array is then reused. While files exist, index i lies in file i / pool_size, and items
 * after the last full pool lie in lastPool. get keeps the pool of one file deserialized in
 * cachedPool, so reads within that pool don't reread the file. clear resets the counters and
 * deletes the directory together with its files.
 */
package com.fr.cache.list;

import com.fr.general.ManagerFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.serialize.SerializationUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * 提供一个缓存的List, 写满一个池就序列化到硬盘, 容量最大到Integer.MAX
 *
 */
public class ReadOnlyCacheList extends AbstractList {
    private File diskDirectory = null;
    /**
     * Number of objects per pool, and so per file.
     */
    private int pool_size = 800;
    private String prefix = "ROCache";
    private List diskFileList = new ArrayList();
    private int total_size = 0;
    private int total_pool_size = 0;
    private Object[] lastPool;
    private int lastSize = 0;
    /**
     * -1 means no file pool is loaded into cachedPool.
     */
    private int cachedPoolIndex = -1;
    private Object[] cachedPool;

    /**
     * 构造函数
     */
    public ReadOnlyCacheList() {
        lastPool = new Object[pool_size];
    }

    public ReadOnlyCacheList(int pool_size, String prefix) {
        this.pool_size = pool_size;
        this.prefix = prefix;
        lastPool = new Object[this.pool_size];
    }

    /* (non-Javadoc)
     * @see java.util.AbstractList#add(java.lang.Object)
     * 添加一项到列表中。
     */
    @Override
    public boolean add(Object o) {
        boolean added = false;
        // Filling and flushing happen in the same call, so after a successful flush lastSize is
        // back below pool_size.
        if (lastSize < pool_size) {
            lastPool[lastSize++] = o;
            total_size++;
            added = true;
        }
        if (lastSize >= pool_size) {
            try {
                int suffix = 0;
                // Name is the prefix, the time in milliseconds and a random number from 0 to 999;
                // while that name exists, new names with a growing suffix are tried.
                File file = new File(getCacheDirectory(), getPrefix() + "_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000));
                while (file.exists()) {
                    file = new File(getCacheDirectory(), getPrefix() + "_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + (suffix++));
                }
                // Files are deleted at exit in reverse order of registration, so this file goes
                // before the directory registered in getCacheDirectory.
                file.deleteOnExit();
                SerializationUtils.serializable(lastPool, file);
                lastSize = 0;
                diskFileList.add(file);
                total_pool_size += pool_size;
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        // Reached only when the pool was still full from a failed flush: the item is added only if
        // the retry just above succeeded; otherwise add returns false.
        if (!added && lastSize < pool_size) {
            lastPool[lastSize++] = o;
            total_size++;
            added = true;
        }
        return added;
    }

    /* (non-Javadoc)
     * @see java.util.AbstractList#get(int)
     * 获取第index项
     */
    @Override
    public Object get(int index) {
        // With pool_size 800, two files and lastSize 5, get(1602) returns lastPool[2], while
        // get(900) loads file 1 and returns cachedPool[100].
        if (index >= (pool_size * diskFileList.size())) {
            return lastPool[index - (pool_size * diskFileList.size())];
        }
        // Reloads when nothing is cached, when the cached index no longer names a file (after
        // clear), or when index falls outside the cached pool's range.
        if (cachedPoolIndex < 0 || cachedPoolIndex >= diskFileList.size() || index < cachedPoolIndex * pool_size || index >= (cachedPoolIndex + 1) * pool_size) {
            loadCachedPool(index);
        }
        return cachedPool[index - cachedPoolIndex * pool_size];
    }

    private void loadCachedPool(int index) {
        // Integer division picks the file: index 1599 with pool_size 800 gives file 1.
        int poolIndex = index / pool_size;
        ObjectInputStream ois = null;
        try {
            File file = (File) diskFileList.get(poolIndex);
            ois = new ObjectInputStream(new FileInputStream(file));
            // If reading fails, the error is only logged. cachedPoolIndex and cachedPool both
            // still describe the previous pool.
            cachedPool = (Object[]) ois.readObject();
            cachedPoolIndex = poolIndex;
            ois.close();
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            if (null != ois) {
                try {
                    ois.close();
                } catch (IOException e) {
                    // 关闭失败时忽略
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see java.util.AbstractList#size()
     * 获取大小
     */
    @Override
    public int size() {
        return total_size;
    }

    /* (non-Javadoc)
     * @see java.util.AbstractList#clear()
     */
    @Override
    public void clear() {
        // Resets every counter and the cached pool, and gives the list a fresh empty array.
        cachedPoolIndex = -1;
        cachedPool = null;
        lastPool = new Object[pool_size];
        total_pool_size = 0;
        total_size = 0;
        lastSize = 0;
        // The pool files are deleted together with the directory. A later flush creates a new
        // directory, because diskDirectory is reset.
        diskFileList.clear();
        if (null != diskDirectory) {
            StableUtils.deleteFile(diskDirectory);
            diskDirectory = null;
        }
    }

    /**
     * 获取缓存文件前缀
     *
     * @return the prefix
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * 设置缓存文件前缀
     *
     * @param prefix the prefix to set
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * 获取缓存文件夹
     *
     * @return 缓存文件夹
     * 位于缓存目录下，以DATA_开头
     */
    private File getCacheDirectory() {
        if (diskDirectory == null) {
            // Same naming scheme as the pool files: "DATA_", time in milliseconds and a random
            // number, with a suffix added until the name is free.
            this.diskDirectory = new File(ManagerFactory.getCacheProvider().getCacheDirectory(), "DATA_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000));
            int suffix = 0;
            while (diskDirectory.exists()) {
                diskDirectory = new File(ManagerFactory.getCacheProvider().getCacheDirectory(), "DATA_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + (suffix++));
            }
            StableUtils.mkdirs(diskDirectory);
            // Registered before any of its files, so at exit the files are deleted first and the
            // directory is then empty.
            diskDirectory.deleteOnExit();
        }
        return diskDirectory;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Deletes the directory when the list is collected, if a flush ever created it.
        if (null != diskDirectory) {
            StableUtils.deleteFile(diskDirectory);
        }
    }

}
