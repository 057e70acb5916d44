package com.fr.ftp;

import com.fr.ftp.client.FineFTP;
import com.fr.io.repository.FineFileEntry;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.workspace.resource.ResourceIOException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Resource operations on an FTP or SFTP connection, as the FTP resource repository needs them.
 * Reads return the whole content, since the connection goes back to the pool right after.
 * Writes create the missing parent directories.
 */
public class FTPUtils {

    private static final String SEPARATOR = "/";

    private FTPUtils() {
    }

    /**
     * the file or directory at the path, or null
     */
    public static FineFileEntry getEntry(FineFTP ftp, String path) throws Exception {
        return ftp.stat(path);
    }

    /**
     * the files and directories in a directory; none if it does not exist
     */
    public static FineFileEntry[] lsEntries(FineFTP ftp, String dir) throws Exception {
        // Stat first, so a missing path or a plain file gives an empty array instead of whatever
        // the server lists for it.
        FineFileEntry entry = ftp.stat(dir);
        if (entry == null || !entry.isDirectory()) {
            return new FineFileEntry[0];
        }
        return ftp.listEntries(dir);
    }

    /**
     * the content of a file, or null if there is no such file
     */
    public static InputStream read(FineFTP ftp, String path) throws Exception {
        FineFileEntry entry = ftp.stat(path);
        // Null for a missing path or a directory. The whole file is held in memory.
        if (entry == null || entry.isDirectory()) {
            return null;
        }
        return new ByteArrayInputStream(ftp.retrieve(path));
    }

    /**
     * names in a directory that the filter accepts (all if it is null)
     */
    public static String[] list(FineFTP ftp, String dir, Filter<String> filter) {
        List<String> names = new ArrayList<String>();
        // entries wraps failures in ResourceIOException, so list throws unchecked exceptions.
        for (FineFileEntry entry : entries(ftp, dir)) {
            if (filter == null || filter.accept(entry.getName())) {
                names.add(entry.getName());
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * deletes a file, or a directory with all it holds
     *
     * @return whether it was there and is gone
     */
    public static boolean delete(FineFTP ftp, String path) {
        // Unlike the other operations, delete logs failures and returns false instead of throwing.
        try {
            FineFileEntry entry = ftp.stat(path);
            if (entry == null) {
                return false;
            }
            return doDelete(ftp, path, entry.isDirectory());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("[Resource] delete " + path + " failed: " + e.getMessage(), e);
            return false;
        }
    }

    private static boolean doDelete(FineFTP ftp, String path, boolean directory) throws Exception {
        if (!directory) {
            return ftp.deleteFile(path);
        }
        // Children are removed first, since removeDirectory only removes empty directories. Child
        // results are ignored; a leftover child makes the final removal fail.
        for (FineFileEntry child : ftp.listEntries(path)) {
            doDelete(ftp, join(path, child.getName()), child.isDirectory());
        }
        return ftp.removeDirectory(path);
    }

    /**
     * creates an empty file (and its parent directories) if there is none
     *
     * @return whether the file exists now
     */
    public static boolean create(FineFTP ftp, String path) {
        try {
            FineFileEntry entry = ftp.stat(path);
            // An existing directory at the path gives false. An existing file is left untouched
            // and gives true.
            if (entry != null) {
                return !entry.isDirectory();
            }
            makeParents(ftp, path);
            // An empty stream stores a zero-length file.
            ftp.store(path, new ByteArrayInputStream(new byte[0]));
            return true;
        } catch (Exception e) {
            throw new ResourceIOException(e);
        }
    }

    /**
     * writes a file, replacing its content
     */
    public static void write(FineFTP ftp, String path, InputStream in) {
        try {
            // Parents are created first, as this class promises for every write.
            makeParents(ftp, path);
            ftp.store(path, in);
        } catch (Exception e) {
            throw new ResourceIOException(e);
        }
    }

    /**
     * adds to the end of a file, creating it if missing
     */
    public static void appendWrite(FineFTP ftp, String path, InputStream in) {
        try {
            makeParents(ftp, path);
            ftp.append(path, in);
        } catch (Exception e) {
            throw new ResourceIOException(e);
        }
    }

    public static boolean exist(FineFTP ftp, String path) {
        try {
            return ftp.stat(path) != null;
        } catch (Exception e) {
            throw new ResourceIOException(e);
        }
    }

    public static boolean isDirectory(FineFTP ftp, String path) {
        try {
            FineFileEntry entry = ftp.stat(path);
            return entry != null && entry.isDirectory();
        } catch (Exception e) {
            throw new ResourceIOException(e);
        }
    }

    /**
     * creates a directory with its missing parents
     *
     * @return whether the directory exists now
     */
    public static boolean createDirectory(FineFTP ftp, String dir) {
        try {
            return makeDirectories(ftp, dir);
        } catch (Exception e) {
            throw new ResourceIOException(e);
        }
    }

    public static boolean rename(FineFTP ftp, String oldName, String newName) {
        try {
            // A missing source gives false before any directory is made for the target.
            if (ftp.stat(oldName) == null) {
                return false;
            }
            makeParents(ftp, newName);
            return ftp.rename(oldName, newName);
        } catch (Exception e) {
            throw new ResourceIOException(e);
        }
    }

    /**
     * last modification time in milliseconds; 0 if there is no such file
     */
    public static long getModificationTime(FineFTP ftp, String path) {
        try {
            FineFileEntry entry = ftp.stat(path);
            return entry == null ? 0L : entry.getTimestamp();
        } catch (Exception e) {
            throw new ResourceIOException(e);
        }
    }

    /**
     * size in bytes; 0 for a directory or if there is no such file
     */
    public static long getLength(FineFTP ftp, String path) {
        try {
            FineFileEntry entry = ftp.stat(path);
            // Directories report 0, whatever size the server lists.
            return entry == null || entry.isDirectory() ? 0L : entry.getSize();
        } catch (Exception e) {
            throw new ResourceIOException(e);
        }
    }

    private static FineFileEntry[] entries(FineFTP ftp, String dir) {
        try {
            return lsEntries(ftp, dir);
        } catch (Exception e) {
            throw new ResourceIOException(e);
        }
    }

    private static void makeParents(FineFTP ftp, String path) throws Exception {
        String parent = parentOf(path);
        if (parent != null) {
            makeDirectories(ftp, parent);
        }
    }

    private static boolean makeDirectories(FineFTP ftp, String dir) throws Exception {
        FineFileEntry entry = ftp.stat(dir);
        // An existing file at the path gives false rather than being treated as a directory.
        if (entry != null) {
            return entry.isDirectory();
        }
        String parent = parentOf(dir);
        // Recurses up to the topmost missing ancestor, then creates downwards. With only "a"
        // present, "a/b/c" makes "a/b" and then "a/b/c".
        if (parent != null && !makeDirectories(ftp, parent)) {
            return false;
        }
        return ftp.makeDirectory(dir);
    }

    /**
     * "a/b/c" gives "a/b", "/a" gives "/", "a" gives null
     */
    private static String parentOf(String path) {
        if (path == null) {
            return null;
        }
        // Backslashes count as separators. Trailing separators are dropped, except for a lone "/".
        String p = path.replace('\\', '/');
        while (p.length() > 1 && p.endsWith(SEPARATOR)) {
            p = p.substring(0, p.length() - 1);
        }
        int index = p.lastIndexOf('/');
        if (index < 0) {
            return null;
        }
        // "/" itself has no parent, and "a/b/" gives "a".
        return index == 0 ? (p.length() > 1 ? SEPARATOR : null) : p.substring(0, index);
    }

    private static String join(String dir, String name) {
        String d = dir.replace('\\', '/');
        // Avoids a doubled separator, so "/" and "x" give "/x".
        return d.endsWith(SEPARATOR) ? d + name : d + SEPARATOR + name;
    }
}
