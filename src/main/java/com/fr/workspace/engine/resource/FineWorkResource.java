/*
 * Singleton WorkResource that reads, writes, lists and inspects resources. It passes each call
 * straight to the matching ResourceIOUtils static method and returns that method's result
 * unchanged.
 */
package com.fr.workspace.engine.resource;

import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.Filter;
import com.fr.workspace.resource.WorkResource;

import java.io.InputStream;

public class FineWorkResource implements WorkResource {

    private static final FineWorkResource INSTANCE = new FineWorkResource();

    /**
     * The private constructor keeps INSTANCE as the only object, so callers go through
     * getInstance.
     */
    private FineWorkResource() {

    }

    public static FineWorkResource getInstance() {
        return INSTANCE;
    }

    @Override
    public byte[] readFully(String path) {
        return ResourceIOUtils.readBytes(path);
    }

    @Override
    public InputStream openStream(String path) {
        return ResourceIOUtils.read(path);
    }

    @Override
    public void write(String path, byte[] content) {
        ResourceIOUtils.write(path, content);
    }

    @Override
    public boolean createFile(String path) {
        return ResourceIOUtils.createFile(path);
    }

    @Override
    public boolean createDirectory(String path) {
        return ResourceIOUtils.createDirectory(path);
    }

    @Override
    public boolean delete(String path) {
        return ResourceIOUtils.delete(path);
    }

    @Override
    public boolean rename(String path, String newPath) {
        // The interface's rename maps onto ResourceIOUtils.renameTo with the same argument order.
        return ResourceIOUtils.renameTo(path, newPath);
    }

    @Override
    public boolean exist(String path) {
        return ResourceIOUtils.exist(path);
    }

    @Override
    public String[] list(String path) {
        return ResourceIOUtils.list(path);
    }

    @Override
    public String[] list(String path, Filter<String> filter) {
        return ResourceIOUtils.list(path, filter);
    }

    @Override
    public boolean isDirectory(String path) {
        return ResourceIOUtils.isDirectory(path);
    }

    @Override
    public long lastModified(String path) {
        return ResourceIOUtils.lastModified(path);
    }

    @Override
    public long length(String path) {
        // Adds no checks of its own, so the result for a missing path is whatever
        // ResourceIOUtils.getLength returns.
        return ResourceIOUtils.getLength(path);
    }
}
