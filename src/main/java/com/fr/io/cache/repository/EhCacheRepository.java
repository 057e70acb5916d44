/*
 * Read-through cache over a sub repository. A read checks the Ehcache first and falls back to
 * sub.readFully. Writes and createFile only put into the cache, and the event listener on that
 * cache persists them. Delete removes the cached element so its removal event reaches the sub
 * repository, or deletes from sub directly when nothing is cached. Listing and metadata calls go
 * straight to sub.
 */
package com.fr.io.cache.repository;

import com.fr.io.cache.ehcache.element.ResourceElement;
import com.fr.io.cache.ehcache.element.ResourceElementKey;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.third.net.sf.ehcache.Ehcache;
import com.fr.third.net.sf.ehcache.Element;
import com.fr.third.net.sf.ehcache.Status;
import com.fr.workspace.resource.ResourceIOException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class EhCacheRepository extends BaseResourceRepository {
    private static final String SEPARATOR = "/";

    /**
     * Shared cache instance. Elements put here trigger the listener that writes through to sub.
     */
    private final Ehcache RESOURCE_CACHE;

    protected ResourceRepository sub;

    public EhCacheRepository(String identity, ResourceRepository sub, Ehcache ehcache) {
        // The work root is taken from the sub repository, so both resolve paths against the same
        // root.
        super(identity, sub.getWorkRoot());
        this.sub = sub;

        RESOURCE_CACHE = ehcache;
    }

    @Override
    public String getSeparator() {
        return SEPARATOR;
    }

    @Override
    public String getIdentity() {
        return "EhCache";
    }

    @Override
    public InputStream read(String resourcePath) throws ResourceIOException {
        // 缓存的设计思想，先读缓存，缓存没有再读本地或者远程
        // 先读EhCache，如果有，则使用EhCache中的缓存
        // 如果没有，则从后端持久化的存储读数据到EhCache，再对读操作进行响应。
        ResourceElement ehCacheElement = getElement(resourcePath);
        // A cached but empty element is treated like a miss, so empty content is re-read from sub
        // on every call.
        if (ehCacheElement == null || !ehCacheElement.isNotEmpty()) {
            // 调用后台的资源读取器，从本地或者远程网络进行读取对应路径的数据，这里需要注意，EhCacheResourceEventListener会进行监听EhCache的数据变化。
            ehCacheElement = ResourceElement.create(resourcePath, sub.readFully(resourcePath));
            if (ehCacheElement.isNotEmpty()) {
                // putQuiet skips listener notification, so data just read from sub is not written
                // back to it. Empty results are never cached.
                putElement(ehCacheElement, true);
            }
        }
        // When sub also has nothing, the stream of the empty element is returned rather than null.
        return ehCacheElement.getStream();
    }

    // 缓存中没有对应元素时，从缓存移除该路径的键并交给sub删除
    @Override
    public boolean delete(String resourcePath) {
        try {
            // Removing a present element fires a removal event, and the listener deletes the path
            // from sub, so nothing more is needed here.
            if (removeElement(resourcePath)) {
                return true;
            }
            // With no cached element, no removal event reaches the listener, so after clearing the
            // key the sub repository is deleted from directly. The result of sub.delete is ignored
            // and true is returned. Only an exception gives false.
            removeMatchedElements(resourcePath);
            sub.delete(resourcePath);
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            return false;
        }
    }

    @Override
    public boolean createFile(String filePath) throws ResourceIOException {
        // Existence is checked in sub, so a file already persisted there is not recreated.
        if (exist(filePath)) {
            return false;
        }
        ResourceElement ehCacheElement = ResourceElement.create(filePath);
        try {
            // 文件写入，并不会将该文件直接写入sub_repository中，需要EhCacheResourceEventListener来监听notifyElementPut，才能将对应的缓存内容写入数据源
            putElement(ehCacheElement);
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            return false;
        }
    }

    /**
     * 创建元素Element
     *
     * @param resourcePath sub_path
     * @param data         实际数据
     * @throws ResourceIOException IO异常
     */
    @Override
    public void write(String resourcePath, byte[] data) throws ResourceIOException {
        // A null array is ignored silently and nothing is cached or persisted.
        if (data != null) {
            ResourceElement ehCacheElement = ResourceElement.create(resourcePath, data);
            try {
                putElement(ehCacheElement);
            } catch (Exception e) {
                throw new ResourceIOException(e);
            }
        }
    }

    /**
     * 创建元素Element
     *
     * @param resourcePath sub_path
     * @param in           输入流
     * @throws ResourceIOException IO异常
     */
    @Override
    public void write(String resourcePath, InputStream in) throws ResourceIOException {
        if (in != null) {
            try {
                // The stream is always closed in the finally block, even when creating the element
                // fails, so callers must not reuse it.
                ResourceElement ehCacheElement = ResourceElement.create(resourcePath, in);
                putElement(ehCacheElement);
            } catch (Exception e) {
                throw new ResourceIOException(e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public void shutDown() {
        // removeAll only clears the cache. It raises a remove-all event, which the resource
        // listener does not override, so sub contents stay.
        if (RESOURCE_CACHE.getStatus() == Status.STATUS_ALIVE) {
            RESOURCE_CACHE.removeAll();
        }
    }

    private ResourceElement getElement(String subPath) {
        ResourceElementKey key = ResourceElementKey.createFromPath(subPath);
        return (ResourceElement) RESOURCE_CACHE.get(key);
    }

    /**
     * A normal, non-quiet put notifies listeners with put or updated depending on whether the key
     * was present. That notification is what persists the data to sub.
     */
    private void putElement(Element element) {
        RESOURCE_CACHE.put(element, false);
    }

    /**
     * Only read uses the quiet branch. Every other store goes through the notifying put.
     */
    private void putElement(Element element, boolean quiet) {
        if (quiet) {
            RESOURCE_CACHE.putQuiet(element);
        } else {
            RESOURCE_CACHE.put(element);
        }
    }

    /**
     * 缓存中存在该路径对应的元素时将其移除
     *
     * @param subPath 原始路径（非正则路径）
     * @return 是否删除正确
     */
    private boolean removeElement(String subPath) {
        Element element = RESOURCE_CACHE.get(ResourceElementKey.createFromPath(subPath));
        if (element != null) {
            return RESOURCE_CACHE.removeElement(element);
        }
        return false;
    }

    private void removeMatchedElements(String subPath) {
        RESOURCE_CACHE.remove(ResourceElementKey.createFromPath(subPath));
    }

    /**
     * Directory and metadata queries bypass the cache entirely and answer from sub.
     */
    @Override
    public FineFileEntry[] listEntry(String path) {
        return sub.listEntry(path);
    }

    @Override
    public FineFileEntry getEntry(String path) {
        return sub.getEntry(path);
    }

    @Override
    public URL getResource(String path) {
        return sub.getResource(path);
    }

    @Override
    public boolean createDirectory(String dir) {
        return sub.createDirectory(dir);
    }

    @Override
    public boolean isDirectory(String path) {
        return sub.isDirectory(path);
    }

    @Override
    public String[] list(String subPath, Filter<String> filter) {
        return sub.list(subPath, filter);
    }

    @Override
    public boolean exist(String subPath) {
        return sub.exist(subPath);
    }

    @Override
    public long lastModified(String path) {
        return sub.lastModified(path);
    }

    @Override
    public long length(String path) {
        return sub.length(path);
    }


    public Ehcache getResourceCache() {
        return RESOURCE_CACHE;
    }

    public ResourceRepository getSub() {
        return sub;
    }
}
