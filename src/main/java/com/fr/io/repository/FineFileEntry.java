package com.fr.io.repository;

import java.io.Serializable;

/**
 * 资源仓库中的一个文件或目录: its path in the repository, name, kind, size and last modification
 * time, as a repository lists them. Two entries are equal when their paths are.
 */
public class FineFileEntry implements Serializable {

    private static final long serialVersionUID = -1792731204418725301L;

    private final String path;

    private String name;

    private boolean directory;

    private long size;

    private long timestamp;

    public FineFileEntry(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * the name set by the repository, else the last segment of the path ("a/b/c.xml" gives
     * "c.xml")
     *
     * @return name
     */
    public String getName() {
        if (name != null) {
            return name;
        }
        if (path == null) {
            return null;
        }
        // Backslashes count as separators, so "a\b" gives "b".
        String p = path.replace('\\', '/');
        // Trailing separators are dropped but one character is kept: "a/b/" gives "b", and "/"
        // gives "".
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        int index = p.lastIndexOf('/');
        return index < 0 ? p : p.substring(index + 1);
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * last modification time in milliseconds
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FineFileEntry)) {
            return false;
        }
        // Only the path counts, so entries that differ in size or timestamp are equal and collapse
        // in sets; two null paths are equal.
        String other = ((FineFileEntry) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        // A null path hashes to 0, matching equals.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String toString() {
        return "FineFileEntry{" + path + (directory ? ", directory" : ", " + size + " bytes") + "}";
    }
}
