/*
 * Resource repository stored wholly in an Ehcache, with no backing sub repository. Files are cache
 * entries keyed by path. Directories have no entries of their own and exist only as prefixes of
 * keys, so listing, existence and directory checks scan every key. Writes, creates and deletes log
 * a ConnectionException instead of throwing it. getResource has no URL to give, and
 * createDirectory stores nothing.
 */
package com.fr.io.cache.repository;

import com.fr.io.base.exception.ConnectionException;
import com.fr.io.cache.ehcache.element.ResourceElement;
import com.fr.io.cache.ehcache.element.ResourceElementKey;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.third.net.sf.ehcache.Ehcache;
import com.fr.third.net.sf.ehcache.Status;
import com.fr.workspace.resource.ResourceIOException;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IntegralEhCacheRepository extends BaseResourceRepository {

    private static final String SEPARATOR = "/";
    private static final String EH_CACHE = "EhCache";

    private final Ehcache RESOURCE_CACHE;

    public IntegralEhCacheRepository(String identity, String workRoot, Ehcache ehcache) {
        super(identity, workRoot);
        RESOURCE_CACHE = ehcache;
    }

    @Override
    public String getSeparator() {
        return SEPARATOR;
    }

    @Override
    public FineFileEntry getEntry(String path) {
        // A cached element makes a file entry with its size and latest creation or update time.
        // Otherwise a path that exists only as a key prefix is marked a directory. An unknown path
        // gets a bare entry.
        FineFileEntry entry = new FineFileEntry(path);
        ResourceElement ehCacheElement = getElement(path);
        if (ehCacheElement != null) {
            entry.setSize(ehCacheElement.getData().length);
            entry.setDirectory(false);
            entry.setTimestamp(ehCacheElement.getLatestOfCreationAndUpdateTime());
        } else if (exist(path)) {
            entry.setDirectory(true);
        }
        return entry;
    }

    @Override
    public FineFileEntry[] listEntry(String path) {
        // A trailing separator is added so a prefix test on "a" cannot match keys under "ab/".
        String dirPath = path.endsWith(SEPARATOR) ? path : path.concat(SEPARATOR);
        List<ResourceElementKey> keys = getKeys();
        Set<FineFileEntry> entrySet = new HashSet<FineFileEntry>();
        for (ResourceElementKey key : keys) {
            String subPath = key.getSubPath();
            // indexOf equal to 0 is a starts-with test against the normalised directory path.
            int dirIndex = subPath.indexOf(dirPath);
            if (dirIndex == 0) {
                subPath = subPath.substring(dirPath.length());
                // A key equal to the directory path itself leaves an empty remainder and is
                // skipped.
                if (StringUtils.isEmpty(subPath)) {
                    continue;
                }
                // For dir "r/", the key "r/sub/x.cpt" leaves "sub/x.cpt", which contains a
                // separator and becomes directory entry "sub". The key "r/a.cpt" leaves "a.cpt"
                // and becomes a file entry.
                int subDirIndex = subPath.indexOf(SEPARATOR);
                if (subDirIndex > -1) {
                    String subDirName = subPath.substring(0, subDirIndex);
                    FineFileEntry entry = new FineFileEntry(StableUtils.pathJoin(dirPath, subDirName));
                    entry.setDirectory(true);
                    entry.setName(subDirName);
                    entrySet.add(entry);
                } else {
                    FineFileEntry entry = new FineFileEntry(StableUtils.pathJoin(dirPath, subPath));
                    entry.setDirectory(false);
                    ResourceElement ehCacheElement = (ResourceElement) RESOURCE_CACHE.get(key);
                    entry.setSize(ehCacheElement.value().getData().length);
                    entry.setTimestamp(ehCacheElement.getLatestOfCreationAndUpdateTime());
                    entrySet.add(entry);
                }
            }
        }
        return entrySet.toArray(new FineFileEntry[0]);
    }

    @Override
    public URL getResource(String path) {
        // Content lives only in the cache, so there is no URL to return.
        return null;
    }

    @Override
    public InputStream read(String resourcePath) throws ResourceIOException {
        // A missing path returns null rather than throwing.
        ResourceElement ehCacheElement = getElement(resourcePath);
        if (ehCacheElement != null) {
            return ehCacheElement.getStream();
        }
        return null;
    }

    @Override
    public String[] list(String subPath, Filter<String> filter) {
        // Gives immediate child names under subPath, files and directories mixed. For "r", the
        // keys "r/sub/x" and "r/a" yield "sub" and "a". The filter is tested on each name and must
        // not be null.
        String dirPath = subPath.endsWith(SEPARATOR) ? subPath : subPath.concat(SEPARATOR);
        List<ResourceElementKey> keys = getKeys();
        Set<String> resultSet = new HashSet<String>();
        for (ResourceElementKey key : keys) {
            String path = key.getSubPath();
            int dirIndex = path.indexOf(dirPath);
            if (dirIndex == 0) {
                path = path.substring(dirPath.length());
                if (StringUtils.isNotEmpty(path)) {
                    int subDirIndex = path.indexOf(SEPARATOR);
                    String subDir = subDirIndex > -1 ? path.substring(0, subDirIndex) : path;
                    if (filter.accept(subDir)) {
                        resultSet.add(subDir);
                    }
                }
            }
        }
        return resultSet.toArray(new String[0]);
    }


    /**
     * 创建元素Element
     *
     * @param resourcePath sub_path
     * @param data         实际数据
     */
    @Override
    public void write(String resourcePath, byte[] data) {
        try {
            // This is a notifying put, so any listeners on the cache see it. A put on an existing
            // key replaces the old content.
            RESOURCE_CACHE.put(ResourceElement.create(resourcePath, data));
        } catch (ConnectionException e) {
            // 连接exception不做处理，只记录日志。
            FineLoggerFactory.getLogger().error("[Resource] {} is offline, this operation will be recorded...");
        }
    }

    @Override
    public boolean createFile(String filePath) {
        try {
            // An empty byte array stands for an empty file. Because put replaces, an existing file
            // at the path is overwritten with empty content, and true is returned either way.
            RESOURCE_CACHE.put(ResourceElement.create(filePath, ArrayUtils.EMPTY_BYTE_ARRAY));
        } catch (ConnectionException e) {
            // 连接exception不做处理，只记录日志。
            FineLoggerFactory.getLogger().error("[Resource] {} is offline, this operation will be recorded...");
        }
        return true;
    }

    @Override
    public boolean createDirectory(String dir) {
        // Directories are implied by key prefixes, so there is nothing to store.
        return true;
    }

    @Override
    public boolean delete(String resourcePath) {
        try {
            // Keys are collected first and removed afterwards. delete("a") removes "a" and
            // everything under "a/", but not "ab". Always returns true.
            List<ResourceElementKey> keys = getKeys();
            List<ResourceElementKey> toRemove = new ArrayList<ResourceElementKey>();
            for (ResourceElementKey key : keys) {
                if (key.getSubPath().equals(resourcePath) || key.getSubPath().startsWith(resourcePath.concat(SEPARATOR))) {
                    toRemove.add(key);
                }
            }
            if (!toRemove.isEmpty()) {
                for (ResourceElementKey key : toRemove) {
                    RESOURCE_CACHE.remove(key);
                }
            }
        } catch (ConnectionException e) {
            // 连接exception不做处理，只记录日志。
            FineLoggerFactory.getLogger().error("[Resource] {} is offline, this operation will be recorded...");
        }
        return true;
    }

    @Override
    public boolean exist(String subPath) {
        // True for a cached file, or for any key equal to subPath or beneath subPath plus
        // separator.
        return getElement(subPath) != null ||
                getKeys().stream().anyMatch(key -> key.getSubPath().equals(subPath) || key.getSubPath().startsWith(subPath.concat(SEPARATOR)));
    }

    @Override
    public boolean isDirectory(String subPath) {
        // The first matching key in getKeys order decides: an exact match gives false, a key
        // beneath the path gives true.
        for (ResourceElementKey key : getKeys()) {
            if (key.getSubPath().equals(subPath)) {
                return false;
            }
            if (key.getSubPath().startsWith(subPath.concat(SEPARATOR))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long lastModified(String path) {
        ResourceElement ehCacheElement = getElement(path);
        // Zero is returned for a path with no cached element, including directories.
        return ehCacheElement == null ? 0 : ehCacheElement.getLatestOfCreationAndUpdateTime();
    }

    @Override
    public long length(String path) {
        ResourceElement ehCacheElement = getElement(path);
        return ehCacheElement == null ? 0 : ehCacheElement.value().getData().length;
    }

    @Override
    public void shutDown() {
        // Only clears entries while the cache is alive, and since the cache is the only store, all
        // content is lost.
        if (RESOURCE_CACHE.getStatus() == Status.STATUS_ALIVE) {
            RESOURCE_CACHE.removeAll();
        }
    }

    @Override
    public String getIdentity() {
        return EH_CACHE;
    }

    private List<ResourceElementKey> getKeys() {
        // All keys are assumed to be ResourceElementKey. The callers read getSubPath from every
        // key.
        return RESOURCE_CACHE.getKeys();
    }

    private ResourceElement getElement(String subPath) {
        ResourceElementKey key = ResourceElementKey.createFromPath(subPath);
        return (ResourceElement) RESOURCE_CACHE.get(key);
    }
}
