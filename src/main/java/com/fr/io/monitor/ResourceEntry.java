package com.fr.io.monitor;

import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.utils.MD5Calculator;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Objects;

/**
 * The state of a file or directory of a resource repository at the last scan: whether it exists,
 * its kind, size, last modification time and (for files) the MD5 digest of its content, with the
 * entries of its children. Paths are relative to the work root of the repository.
 * An entry whose digest is empty has not been read yet.
 */
public class ResourceEntry implements Serializable {

    private static final long serialVersionUID = -2505664948818681153L;

    public static final ResourceEntry[] EMPTY_ENTRIES = new ResourceEntry[0];

    /**
     * Not serialized; after deserialization the repository and parent are null, so refresh then
     * reports the entry as missing.
     */
    private final transient ResourceRepository dependency;

    private final transient ResourceEntry parent;

    private final String path;

    /**
     * Never null, because setChildren turns null into the shared empty array.
     */
    private ResourceEntry[] children = EMPTY_ENTRIES;

    private boolean exists;

    private boolean directory;

    private long lastModified;

    private long length;

    private String digest = "";

    /**
     * read the state of every child again when listing (instead of taking it from the listing)
     */
    private boolean strict;

    public ResourceEntry(ResourceRepository dependency, String path) {
        this(dependency, null, path);
    }

    public ResourceEntry(ResourceRepository dependency, ResourceEntry parent, String path) {
        if (path == null) {
            throw new IllegalArgumentException("path cannot be null");
        }
        this.dependency = dependency;
        this.parent = parent;
        this.path = path;
        // Strictness is copied from the parent only here; changing the parent later does not reach
        // children made before.
        if (parent != null) {
            this.strict = parent.strict;
        }
    }

    /**
     * a new entry for a child of this one, of the same repository and strictness
     *
     * @param childPath path of the child
     * @return child entry
     */
    public ResourceEntry newChildInstance(String childPath) {
        return new ResourceEntry(dependency, this, childPath);
    }

    /**
     * reads the state of the resource at the given path again
     *
     * @param path path relative to the work root
     * @return whether anything changed since the last read
     */
    public boolean refresh(String path) {
        // The previous state is kept so the result can tell whether any compared field changed.
        boolean origExists = exists;
        boolean origDirectory = directory;
        long origLastModified = lastModified;
        long origLength = length;
        String origDigest = digest;

        if (dependency == null) {
            exists = false;
        } else {
            // The path comes from the caller; this entry's own path is not used here.
            String fullPath = StableUtils.pathJoin(dependency.getWorkRoot(), path);
            exists = dependency.exist(fullPath);
            if (exists) {
                FineFileEntry entry = dependency.getEntry(fullPath);
                // Without a listing entry the kind is asked for separately, and the time and
                // length fall back to 0.
                directory = entry == null ? dependency.isDirectory(fullPath) : entry.isDirectory();
                lastModified = entry == null ? 0 : entry.getTimestamp();
                length = directory || entry == null ? 0 : entry.getSize();
                // Only file contents are hashed, and the whole content is read into memory first.
                digest = directory ? "" : readDigest(fullPath);
            }
        }
        // A missing resource always gets the same zeroed state, so two reads of a missing path
        // report no change.
        if (!exists) {
            directory = false;
            lastModified = 0;
            length = 0;
            digest = "";
        }
        return exists != origExists
                || directory != origDirectory
                || lastModified != origLastModified
                || length != origLength
                || !digest.equals(origDigest);
    }

    /**
     * Gives empty when the stream is null or reading fails, the same value as not read yet; a file
     * that becomes unreadable therefore counts as changed.
     */
    private String readDigest(String fullPath) {
        try {
            InputStream in = dependency.read(fullPath);
            if (in == null) {
                return "";
            }
            return MD5Calculator.calculateMD5(ResourceIOUtils.inputStream2Bytes(in));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("[Resource] read " + fullPath + " failed: " + e.getMessage(), e);
            return "";
        }
    }

    public ResourceRepository getDependency() {
        return dependency;
    }

    public ResourceEntry getParent() {
        return parent;
    }

    public String getPath() {
        return path;
    }

    /**
     * the last segment of the path
     */
    public String getName() {
        // Backslashes count as separators, and a trailing separator gives an empty name, e.g.
        // "a/b/" gives "".
        String p = path.replace('\\', '/');
        int index = p.lastIndexOf('/');
        return index < 0 ? p : p.substring(index + 1);
    }

    public ResourceEntry[] getChildren() {
        return children;
    }

    public void setChildren(ResourceEntry[] children) {
        this.children = children == null ? EMPTY_ENTRIES : children;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    /**
     * MD5 of the content of a file; empty for a directory or a file not read yet
     */
    public String getDigest() {
        return digest;
    }

    public boolean isStrict() {
        return strict;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    /**
     * Entries are equal when they describe the same path in the same state; children are not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResourceEntry)) {
            return false;
        }
        ResourceEntry other = (ResourceEntry) o;
        // Parent, repository and strictness are left out as well.
        return exists == other.exists
                && directory == other.directory
                && lastModified == other.lastModified
                && length == other.length
                && path.equals(other.path)
                && digest.equals(other.digest);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals.
        return Objects.hash(path, exists, directory, lastModified, length, digest);
    }

    @Override
    public String toString() {
        return "ResourceEntry{" + path + (directory ? ", directory" : ", " + digest) + (exists ? "" : ", missing") + "}";
    }
}
