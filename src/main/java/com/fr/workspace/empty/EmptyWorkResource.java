/*
 * An in-memory WorkResource kept as one shared instance, backed by a HashMap from exact path
 * string to bytes, and handed out by WorkContext when no real resource or workspace is set. write
 * stores bytes, readFully returns them or an empty array, rename moves an entry and delete removes
 * it. Directories and metadata are not modelled: createFile and createDirectory report success
 * without storing anything, isDirectory is false, and lastModified and length are 0. list finds
 * children by string prefix over the stored keys.
 */
package com.fr.workspace.empty;

import com.fr.stable.Filter;
import com.fr.workspace.resource.WorkResource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * EmptyWorkResource
 */
public class EmptyWorkResource implements WorkResource {

    /**
     * One instance per class loader; data written through it stays visible to every later caller
     * of getInstance.
     */
    private static EmptyWorkResource INSTANCE = new EmptyWorkResource();

    public static EmptyWorkResource getInstance() {
        return INSTANCE;
    }


    /**
     * Paths are used as given, so "a/b" and "/a/b" are separate entries.
     */
    private final Map<String, byte[]> resources = new HashMap<String, byte[]>();

    private EmptyWorkResource() {
    }

    /**
     * 读取资源文件
     *
     * @param path 资源文件路径
     * @return 读出来的资源，返回一个0长度的数组或者一个长度不为0的数组
     */
    @Override
    public byte[] readFully(String path) {
        // Returns the same array instance that write stored.
        if (resources.containsKey(path)) {
            return resources.get(path);
        }
        // An unknown path yields a zero-length array, not null.
        return new byte[0];
    }

    /**
     * 打开一个输入流
     *
     * @param path 资源地址
     * @return 返回一个输入流
     */
    @Override
    public InputStream openStream(String path) {
        // Each call wraps a new stream over readFully's result, so an unknown path gives an empty
        // stream.
        return new ByteArrayInputStream(readFully(path));
    }

    /**
     * 写文件
     *
     * @param path 资源文件路径
     * @param data 需要写入的内容
     */
    @Override
    public void write(String path, byte[] data) {
        // Replaces any earlier content for the same path.
        resources.put(path, data);
    }

    /**
     * 创建文件
     *
     * @param path 资源文件路径
     * @return 如果创建成功或者文件已经存在，则返回true
     */
    @Override
    public boolean createFile(String path) {
        // Nothing is stored, so exist still returns false for this path afterwards.
        return true;
    }

    /**
     * 创建文件夹
     *
     * @param path 资源文件夹路径
     * @return 如果创建成功或者文件已经存在，则返回true
     */
    @Override
    public boolean createDirectory(String path) {
        return true;
    }

    /**
     * 删除对应的文件夹/资源
     *
     * @param path 资源路径
     * @return 如果删除成功，返回true，否则返回false;
     */
    @Override
    public boolean delete(String path) {
        // True only when the path held a non-null value.
        return resources.remove(path) != null;
    }

    /**
     * 重命名一个路径
     *
     * @param path    需要重命名的资源路径
     * @param newPath 重命名后的资源路径
     * @return 资源不存在时返回false
     */
    @Override
    public boolean rename(String path, String newPath) {
        // A null here covers both an absent path and one stored with null data; either way nothing
        // moves.
        byte[] bytes = resources.get(path);
        if (bytes == null) {
            return false;
        }
        // Any content already under newPath is overwritten.
        resources.remove(path);
        resources.put(newPath, bytes);
        return true;
    }

    /**
     * 判断某个路径是否存在
     *
     * @param path 资源文件路径
     * @return 如果存在返回true
     */
    @Override
    public boolean exist(String path) {
        // Based on map keys, so an entry stored with null data still counts as existing.
        return resources.containsKey(path);
    }

    @Override
    public boolean isDirectory(String path) {
        return false;
    }

    @Override
    public long lastModified(String path) {
        return 0;
    }

    @Override
    public long length(String path) {
        return 0;
    }

    @Override
    public String[] list(String path) {
        return list(path, null);
    }

    /**
     * 获取某个目录下的文件
     *
     * @param parentPath 父文件夹路径
     * @param filter     过滤器
     * @return 找到的符合条件的子节点
     */
    @Override
    public String[] list(String parentPath, Filter<String> filter) {
        // Adding a trailing slash keeps siblings out, e.g. "reports" becomes "reports/" and
        // matches "reports/a.cpt" but not "reportsOld/b.cpt".
        String regexPath = parentPath.endsWith("/") ? parentPath : parentPath + "/";
        // A null filter is replaced by one that accepts every key.
        Filter<String> f = filter == null ? new Filter<String>() {
            @Override
            public boolean accept(String object) {
                return true;
            }
        } : filter;
        List<String> list = new ArrayList<String>();
        Set<String> keys = resources.keySet();
        for (String key : keys) {
            // index 0 means the key starts with the prefix; the filter is given the full key, not
            // a relative name.
            int index = key.indexOf(regexPath);
            if (index == 0 && f.accept(key)) {
                // substring(0) keeps the whole key, so results are full paths, and deeper keys
                // such as "reports/sub/c.cpt" are returned too.
                list.add(key.substring(index));
            }
        }

        // Order follows HashMap iteration, so it is not sorted.
        return list.toArray(new String[0]);
    }
}
