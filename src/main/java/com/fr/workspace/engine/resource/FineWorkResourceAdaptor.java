/*
 * WorkResource that forwards every call to the WorkResource registered in the current WorkContext.
 * It looks that resource up again on each call instead of holding one.
 */
package com.fr.workspace.engine.resource;

import com.fr.stable.Filter;
import com.fr.workspace.WorkContext;
import com.fr.workspace.resource.WorkResource;

import java.io.InputStream;

public class FineWorkResourceAdaptor implements WorkResource {

    @Override
    public byte[] readFully(String path) {
        // Example: readFully(path) becomes
        // WorkContext.getCurrent().get(WorkResource.class).readFully(path) with the same path.
        return get().readFully(path);
    }

    @Override
    public InputStream openStream(String path) {
        return get().openStream(path);
    }

    @Override
    public void write(String path, byte[] content) {
        get().write(path, content);
    }

    @Override
    public boolean createFile(String path) {
        return get().createFile(path);
    }

    @Override
    public boolean createDirectory(String path) {
        return get().createDirectory(path);
    }

    @Override
    public boolean delete(String path) {
        return get().delete(path);
    }

    @Override
    public boolean rename(String path, String newPath) {
        return get().rename(path, newPath);
    }

    @Override
    public boolean exist(String path) {
        return get().exist(path);
    }

    @Override
    public String[] list(String path) {
        return get().list(path);
    }

    @Override
    public String[] list(String path, Filter<String> filter) {
        return get().list(path, filter);
    }

    @Override
    public boolean isDirectory(String path) {
        return get().isDirectory(path);
    }

    @Override
    public long lastModified(String path) {
        return get().lastModified(path);
    }

    @Override
    public long length(String path) {
        return get().length(path);
    }

    /**
     * Looked up per call, so after the current workspace changes, later calls reach the new
     * workspace's resource without building a new adaptor.
     */
    private WorkResource get() {
        return WorkContext.getCurrent().get(WorkResource.class);
    }
}
