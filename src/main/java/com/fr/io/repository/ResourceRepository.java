/*
 * Declares the path-based storage contract: entry lookup, listing, reading, writing, appending,
 * copying, directory checks and shut-down, on top of RepositoryInfoProvider and WorkResource.
 * FellowRepository wraps one instance, and HybridResourceRepository combines several.
 */
package com.fr.io.repository;

import com.fr.io.base.provider.RepositoryInfoProvider;
import com.fr.stable.Filter;
import com.fr.workspace.resource.ResourceIOException;
import com.fr.workspace.resource.WorkResource;

import java.io.InputStream;
import java.net.URL;

public interface ResourceRepository extends RepositoryInfoProvider, WorkResource {

    String getSeparator();

    FineFileEntry getEntry(String path);

    FineFileEntry[] listEntry(String path);

    URL getResource(String path);

    InputStream read(String resPath) throws ResourceIOException;

    @Override
    String[] list(String path, Filter<String> filter);

    @Override
    String[] list(String targetPath);

    void write(String resPath, InputStream in) throws ResourceIOException;

    void appendWrite(String resPath, InputStream in) throws ResourceIOException;

    void appendWrite(String resPath, byte[] src) throws ResourceIOException;

    boolean copy(String resPath, String dstResPath) throws ResourceIOException;

    @Override
    boolean isDirectory(String dirPath);

    /**
     * HybridResourceRepository calls this on its main repository and every fellow, and detach
     * calls it on a removed fellow.
     */
    void shutDown();
}
