/*
 * Implements the repository on java.io.File, treating each location as a plain file-system path.
 * Queries report a missing location through null, false, zero or an empty array rather than
 * exceptions, while writes first create missing parent folders through createFile and
 * createDirectory. Renames that change only letter case reuse the copy-and-delete routine of
 * BaseResourceRepository; other renames, deletes and appends work directly on the file system. A
 * shared instance named LOCAL_ENV with no work root is available through getSingleton.
 */
package com.fr.io.repository.base.fs;

import com.fr.common.annotations.Open;
import com.fr.general.CommonIOUtils;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StringUtils;
import com.fr.workspace.resource.ResourceIOException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Open
public class FileSystemRepository extends BaseResourceRepository {

    /**
     * Chunk size used when copying a stream in write(String, InputStream).
     */
    private static final int BUFFER_LEN = 1024;

    /**
     * Created when the class loads, with no work root.
     */
    private static FileSystemRepository SINGLETON = new FileSystemRepository("LOCAL_ENV");

    public FileSystemRepository(String repoName) {
        super(repoName);
    }

    public FileSystemRepository(String repoName, String workRoot) {
        super(repoName, workRoot);
    }

    public static FileSystemRepository getSingleton() {
        return SINGLETON;
    }

    @Override
    public String getSeparator() {
        return File.separator;
    }

    @Override
    public String getIdentity() {
        return "FileSystem";
    }

    @Override
    public FineFileEntry getEntry(String location) {
        File file = new File(location);
        // Null when the location does not exist.
        return createEntryFromFile(file);
    }


    @Override
    public FineFileEntry[] listEntry(String location) {
        File file = new File(location);
        List<FineFileEntry> pathList = new ArrayList<>();

        // A missing location or a plain file yields an empty array.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (ArrayUtils.isEmpty(files)) {
                return new FineFileEntry[0];
            }
            for (File f : files) {
                FineFileEntry pathEntry = createEntryFromFile(f);
                // An entry that vanished between listing and reading is dropped rather than added
                // as null.
                if (pathEntry != null) {
                    pathList.add(pathEntry);
                }
            }
        }

        return pathList.toArray(new FineFileEntry[0]);
    }

    @Override
    public InputStream read(String location) throws ResourceIOException {
        File file = new File(location);
        try {
            // A directory or missing path gives null, not an exception; the FileNotFoundException
            // branch covers a file that exists but cannot be opened for reading.
            if (file.exists() && file.isFile()) {
                return new FileInputStream(file);
            } else {
                FineLoggerFactory.getLogger().debug("{} is not exists to read.", location);
                return null;
            }
        } catch (FileNotFoundException e) {
            throw new ResourceIOException("File read failed: " + location, e);
        }
    }

    @Override
    public String[] list(String location, Filter<String> filter) {
        // A HashSet holds the names, so the result has no defined order.
        Set<String> result = new HashSet<>();
        File file = new File(location);

        if (!isDirectory(location)) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }

        if (filter == null) {
            // A null filter accepts every name.
            filter = obj -> true;
        }

        String[] items = file.list();
        if (items != null && items.length > 0) {
            for (String item : items) {
                // The filter receives the bare child name, not a full path.
                if (filter.accept(item)) {
                    result.add(item);
                }
            }
        }

        return result.toArray(new String[0]);
    }

    @Override
    public boolean exist(String location) {
        return new File(location).exists();
    }

    @Override
    public boolean rename(String source, String target) throws ResourceIOException {
        //仅大小写不同时走通用的重命名逻辑
        if (StringUtils.equalsIgnoreCase(source, target)) {
            // Equal paths also land here, where the base method returns true without doing
            // anything.
            return super.rename(source, target);
        }

        // Paths that differ in more than case are renamed in one step.
        return CommonIOUtils.renameTo(new File(source), new File(target));
    }

    @Override
    public boolean createDirectory(String location) {
        File file = new File(location);
        // An existing location, file or directory, yields false and nothing is created.
        if (!file.exists()) {
            if (!location.endsWith(File.separator)) {
                location = location.concat(File.separator);
            }
            // If mkdirs on the path as given fails, it is tried again with a trailing separator,
            // e.g. data/reports and then data/reports/.
            return file.mkdirs() || new File(location).mkdirs();
        }
        return false;
    }

    @Override
    public boolean isDirectory(String location) {
        File file = new File(location);
        return file.exists() && file.isDirectory();
    }

    @Override
    public boolean delete(String location) {
        File file = new File(location);
        boolean result = false;
        if (file.exists()) {
            if (file.isDirectory()) {
                // Directories are removed together with all their contents.
                result = deleteDirectoryRecursively(location);
            } else {
                result = file.delete();
            }
        }
        return result;
    }

    private boolean deleteDirectoryRecursively(String location) {
        File file = new File(location);
        if (file.exists()) {
            // A symbolic link is deleted as a link; its target is never listed or emptied.
            File[] elements = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
            if (elements != null && elements.length > 0) {
                for (File element : elements) {
                    if (element.isDirectory()) {
                        // Child results are ignored; success is judged only by whether the
                        // location still exists afterwards.
                        deleteDirectoryRecursively(element.getPath());
                    } else {
                        element.delete();
                    }
                }
            }
            file.delete();
        }
        return !exist(location);
    }

    @Override
    public void appendWrite(String location, byte[] content) throws ResourceIOException {
        // The bytes are appended as they are, so binary or differently encoded content is kept.
        try (FileOutputStream writer = new FileOutputStream(location, true)) {
            writer.write(content);
            writer.flush();
        } catch (IOException e) {
            throw new ResourceIOException("Failed to append write to " + location, e);
        }
    }

    /**
     * 如果已经存在,则不创建。
     *
     * @param location 位置
     * @return 如果是创建了, 则为true, 否则为false
     */
    @Override
    public boolean createFile(String location) throws ResourceIOException {
        File file = new File(location);
        if (file.exists()) {
            return false;
        }

        String parentPath = file.getParent();
        // getParent is null for a bare file name, so a parent folder is created only when the path
        // names one.
        if (StringUtils.isNotEmpty(parentPath)) {
            createDirectory(parentPath);
        }

        try {
            return file.createNewFile();
        } catch (IOException e) {
            throw new ResourceIOException("Failed to create '" + location + "'", e);
        }
    }

    @Override
    public URL getResource(String location) {
        try {
            // Builds a file URL from the absolute form of the path; on failure the error is logged
            // and null is returned.
            return new File(location).toURI().toURL();
        } catch (MalformedURLException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public void write(String location, byte[] content) throws ResourceIOException {
        File file = new File(location);
        // 如果文件不存在,则自动创建文件夹。
        if (!file.exists()) {
            // createFile also creates missing parent folders, so writing to a new nested path
            // works.
            createFile(location);
        }

        // Null content leaves the file as it is (empty when it was just created). Any other
        // content, empty included, replaces the file.
        if (file.exists() && content != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content);
                out.flush();
            } catch (FileNotFoundException fe) {
                throw new ResourceIOException("File Not Found");
            } catch (IOException e) {
                throw new ResourceIOException("Error while writing data", e);
            }
        }
    }

    @Override
    public void write(String location, InputStream content) throws ResourceIOException {
        File file = new File(location);
        // 如果文件不存在,则自动创建文件夹。
        if (!file.exists()) {
            createFile(location);
        }
        byte[] buffer = new byte[BUFFER_LEN];
        // Same null rule as write(byte[]): the file is created but stays empty.
        if (file.exists() && content != null) {
            try (FileOutputStream out = new FileOutputStream(location)) {
                int len;
                while ((len = content.read(buffer)) != -1) {
                    // A full chunk is written whole and a short chunk only up to len, e.g. 2500
                    // bytes read in full chunks go out as 1024, 1024 and 452.
                    if (len == buffer.length) {
                        out.write(buffer);
                    } else {
                        out.write(buffer, 0, len);
                    }
                }
                out.flush();
            } catch (FileNotFoundException fe) {
                throw new ResourceIOException("File Not Found");
            } catch (IOException e) {
                throw new ResourceIOException(e);
            } finally {
                // The input stream is closed whether the copy succeeds or fails.
                ResourceIOUtils.close(content);
            }
        }
    }

    @Override
    public long lastModified(String location) {
        // File reports 0 for a missing path here, as length does below, so no exception reaches
        // the caller.
        return new File(location).lastModified();
    }

    @Override
    public long length(String location) {
        return new File(location).length();
    }

    @Override
    public void shutDown() {

    }

    /**
     * 将数据转为pathEntry
     */
    private FineFileEntry createEntryFromFile(File file) {
        FineFileEntry entry;
        // Null for a missing file; listEntry drops such results.
        if (file.exists()) {
            entry = new FineFileEntry(file.getPath());
            entry.setDirectory(file.isDirectory());
            entry.setName(file.getName());
            entry.setSize(file.length());
            entry.setTimestamp(file.lastModified());
        } else {
            FineLoggerFactory.getLogger().debug("{} is not exists to create entry.", file.getAbsolutePath());
            entry = null;
        }
        return entry;
    }

}
