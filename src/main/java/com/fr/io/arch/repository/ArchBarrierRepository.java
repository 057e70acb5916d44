/*
 * Wraps the repository supplied by the architecture provider and forwards reads and queries to it
 * unchanged, while mirroring structural changes into the provider's record of resource keys.
 * Writes and creations add the key for the path after the concrete call, and deletions remove the
 * key once the path no longer exists. Keys come from getKey. It turns a path into a cache key and
 * keeps the key only when it falls under a registered resource path, otherwise yielding null.
 * Registration in ResourcePaths therefore decides which keys the provider receives.
 */
package com.fr.io.arch.repository;

import com.fr.io.base.ResourcePaths;
import com.fr.io.base.arch.ResourceArchitectureProvider;
import com.fr.io.cache.utils.RepoCacheUtils;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.stable.Filter;
import com.fr.workspace.resource.ResourceIOException;

import java.io.InputStream;
import java.net.URL;

/**
 * 架构仓库代理
 */
public class ArchBarrierRepository extends BaseResourceRepository {

    /**
     * The repository that does the actual storage work, taken from the provider once at
     * construction; the field is final, so a later change to the provider's dependency does not
     * reach this instance.
     */
    private final ResourceRepository CONCRETE;
    private final ResourceArchitectureProvider ARCHITECTURE;

    /**
     * Called by ArchBarrierRepositoryFactory.produce with the provider held by the sync module's
     * arch context.
     */
    ArchBarrierRepository(String name, String mountPoint, ResourceArchitectureProvider architecture) {
        super(name, mountPoint);
        this.CONCRETE = architecture.getDependency();
        this.ARCHITECTURE = architecture;
    }

    @Override
    public String getSeparator() {
        return CONCRETE.getSeparator();
    }

    @Override
    public FineFileEntry getEntry(String path) {
        return this.CONCRETE.getEntry(path);
    }

    @Override
    public FineFileEntry[] listEntry(String path) {
        return this.CONCRETE.listEntry(path);
    }

    @Override
    public URL getResource(String path) {
        return this.CONCRETE.getResource(path);
    }

    @Override
    public InputStream read(String path) throws ResourceIOException {
        return this.CONCRETE.read(path);
    }

    @Override
    public void write(String path, byte[] contents) {
        this.CONCRETE.write(path, contents);
        // The key is added only after the concrete write returns, so a write that throws leaves
        // the provider's record untouched.
        this.ARCHITECTURE.add(getKey(path));
    }

    @Override
    public boolean createFile(String path) {
        boolean createdFile = this.CONCRETE.createFile(path);
        // Tests existence rather than createdFile, so the key is recorded whenever the file exists
        // afterwards, even if this call reported no creation.
        if (exist(path)) {
            this.ARCHITECTURE.add(getKey(path));
        }
        return createdFile;
    }

    @Override
    public boolean createDirectory(String path) {
        boolean createdDirectory = this.CONCRETE.createDirectory(path);
        // Unlike createFile, the key is recorded only when the concrete call reports that it
        // created the directory.
        if (createdDirectory) {
            this.ARCHITECTURE.add(getKey(path));
        }
        return createdDirectory;
    }

    @Override
    public boolean delete(String path) {
        boolean deletedSomething = this.CONCRETE.delete(path);
        // The key is removed only when the path is gone afterwards, whatever delete returned.
        if (!exist(path)) {
            this.ARCHITECTURE.remove(getKey(path));
        }
        return deletedSomething;
    }

    @Override
    public boolean exist(String path) {
        return this.CONCRETE.exist(path);
    }

    @Override
    public String[] list(String path, Filter<String> filter) {
        return this.CONCRETE.list(path, filter);
    }

    @Override
    public boolean isDirectory(String path) {
        return this.CONCRETE.isDirectory(path);
    }

    @Override
    public long lastModified(String path) {
        return this.CONCRETE.lastModified(path);
    }

    @Override
    public long length(String path) {
        return this.CONCRETE.length(path);
    }

    @Override
    public void shutDown() {
        this.CONCRETE.shutDown();
    }

    @Override
    public String getIdentity() {
        // Reports the factory's identity "ARCH" instead of the concrete repository's.
        return ArchBarrierRepositoryFactory.IDENTITY;
    }

    private String getKey(String fullPath) {
        String key = RepoCacheUtils.pathToKey(fullPath);
        // ResourcePaths.isResource walks the key's leading segments looking for a registered
        // prefix; when none matches, null is returned and handed on to the provider.
        if (ResourcePaths.isResource(key)) {
            return key;
        }
        return null;
    }
}
