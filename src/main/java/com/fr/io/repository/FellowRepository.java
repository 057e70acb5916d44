/*
 * Wraps another repository so that every path-taking call is resolved under that repository's work
 * root before being delegated to it. Metadata and lifecycle calls (work root, separator, name,
 * identity, shut-down) pass straight through unchanged. All path translation goes through
 * getTargetPath, which fails with a RuntimeException while the wrapped repository has no work
 * root. The master name is only stored and returned here; no path logic in this class reads it.
 */
package com.fr.io.repository;

import com.fr.io.repository.base.multi.SlaveRepository;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.Filter;
import com.fr.stable.StringUtils;
import com.fr.workspace.resource.ResourceIOException;

import java.io.InputStream;
import java.net.URL;

public class FellowRepository implements SlaveRepository {

    /**
     * The wrapped repository; it owns the work root, separator and name that this wrapper reports
     * as its own.
     */
    private final ResourceRepository REPOSITORY;

    /**
     * Set only through setMaster and null until then; nothing else in this class uses it.
     */
    private String master;

    /**
     * The constructor is private, so this factory is the only way to build the wrapper, and
     * callers see it only as a ResourceRepository.
     */
    public static ResourceRepository create(ResourceRepository repository) {
        return new FellowRepository(repository);
    }

    private FellowRepository(ResourceRepository repository) {
        this.REPOSITORY = repository;
    }

    @Override
    public String getWorkRoot() {
        return REPOSITORY.getWorkRoot();
    }

    @Override
    public boolean isAccurateDiskSize() {
        return REPOSITORY.isAccurateDiskSize();
    }

    @Override
    public String getSeparator() {
        return REPOSITORY.getSeparator();
    }

    @Override
    public FineFileEntry getEntry(String path) {
        return REPOSITORY.getEntry(getTargetPath(path));
    }

    @Override
    public FineFileEntry[] listEntry(String path) {
        return REPOSITORY.listEntry(getTargetPath(path));
    }

    @Override
    public InputStream read(String resPath) throws ResourceIOException {
        return REPOSITORY.read(getTargetPath(resPath));
    }

    @Override
    public String[] list(String path, Filter<String> filter) {
        return REPOSITORY.list(getTargetPath(path), filter);
    }

    @Override
    public String[] list(String targetPath) {
        // Despite the parameter name, the argument is still a path relative to the work root and
        // is prefixed like every other path here.
        return REPOSITORY.list(getTargetPath(targetPath));
    }

    @Override
    public boolean delete(String resPath) {
        return REPOSITORY.delete(getTargetPath(resPath));
    }

    @Override
    public boolean createFile(String resPath) throws ResourceIOException {
        return REPOSITORY.createFile(getTargetPath(resPath));
    }

    @Override
    public void write(String resPath, InputStream in) throws ResourceIOException {
        REPOSITORY.write(getTargetPath(resPath), in);
    }

    @Override
    public URL getResource(String path) {
        return REPOSITORY.getResource(getTargetPath(path));
    }

    @Override
    public byte[] readFully(String resPath) throws ResourceIOException {
        // Goes through this class's read, not REPOSITORY.read, so the work root is prepended
        // exactly once before the stream is turned into bytes.
        return ResourceIOUtils.inputStream2Bytes(read(resPath));
    }

    @Override
    public InputStream openStream(String resPath) {
        // Also relies on read for the prefixing; it compiles without a throws clause, so
        // ResourceIOException is an unchecked exception.
        return read(resPath);
    }

    @Override
    public void write(String resPath, byte[] src) throws ResourceIOException {
        REPOSITORY.write(getTargetPath(resPath), src);
    }

    @Override
    public boolean exist(String resPath) {
        return REPOSITORY.exist(getTargetPath(resPath));
    }

    @Override
    public void appendWrite(String resPath, InputStream in) throws ResourceIOException {
        REPOSITORY.appendWrite(getTargetPath(resPath), in);
    }

    @Override
    public void appendWrite(String resPath, byte[] src) throws ResourceIOException {
        REPOSITORY.appendWrite(getTargetPath(resPath), src);
    }

    @Override
    public boolean copy(String resPath, String dstResPath) throws ResourceIOException {
        // Both source and destination are prefixed, so a copy always stays inside the same work
        // root.
        return REPOSITORY.copy(getTargetPath(resPath), getTargetPath(dstResPath));
    }

    @Override
    public boolean rename(String oldResPath, String newResPath) throws ResourceIOException {
        return REPOSITORY.rename(getTargetPath(oldResPath), getTargetPath(newResPath));
    }

    /**
     * Like the file operations above, these four resolve the path under the work root.
     */
    @Override
    public boolean createDirectory(String dirPath) {
        return REPOSITORY.createDirectory(getTargetPath(dirPath));
    }

    @Override
    public boolean isDirectory(String dirPath) {
        return REPOSITORY.isDirectory(getTargetPath(dirPath));
    }

    @Override
    public long lastModified(String resPath) {
        return REPOSITORY.lastModified(getTargetPath(resPath));
    }

    @Override
    public long length(String resPath) {
        return REPOSITORY.length(getTargetPath(resPath));
    }

    @Override
    public void shutDown() {
        REPOSITORY.shutDown();
    }

    @Override
    public String getRepoName() {
        return REPOSITORY.getRepoName();
    }

    @Override
    public void setRepoName(String repoName) {
        // Renames the wrapped repository, which also changes the name shown in getTargetPath's
        // error message.
        REPOSITORY.setRepoName(repoName);
    }

    @Override
    public String getIdentity() {
        return REPOSITORY.getIdentity();
    }

    /**
     * The work root is read again on every call, so a root assigned to the wrapped repository
     * later takes effect at once. Example: root "/data", separator "/", path "a/b.txt" gives
     * "/data/a/b.txt"; the separator is always inserted, so "/a" would give "/data//a". A null
     * path makes String.concat throw NullPointerException.
     */
    private String getTargetPath(String path) {
        if (StringUtils.isEmpty(getWorkRoot())) {
            throw new RuntimeException("[Resource] Work root must be assigned to "
                    + getRepoName() + ".");
        }
        return getWorkRoot().concat(getSeparator()).concat(path);
    }

    @Override
    public String getMaster() {
        return this.master;
    }

    @Override
    public void setMaster(String master) {
        this.master = master;
    }


}
