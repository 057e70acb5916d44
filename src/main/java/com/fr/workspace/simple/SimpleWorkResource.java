/*
 * Implements the workspace resource contract on the local file system, resolving every path by
 * joining it to the base directory given at construction. A missing path mostly yields an empty
 * array, null, false or zero rather than an error. ResourceIOException is raised when opening,
 * creating or writing a file fails with an IO error. write creates missing files through
 * createFile, and delete handles directories through deleteDirectoryRecursively.
 */
package com.fr.workspace.simple;

import com.fr.general.CommonIOUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CommonUtils;
import com.fr.stable.Filter;
import com.fr.stable.StringUtils;
import com.fr.workspace.resource.ResourceIOException;
import com.fr.workspace.resource.WorkResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Every method joins the path to baseDir.
 */
class SimpleWorkResource implements WorkResource {

  private final String baseDir;

  SimpleWorkResource(String baseDir) {
    // The blank check runs only when assertions are enabled.
    assert StringUtils.isNotBlank(baseDir);
    this.baseDir = baseDir;
  }

  @Override
  public byte[] readFully(String path) {
    File file = new File(CommonUtils.pathJoin(baseDir, path));

    // A missing file or a directory reads as an empty array, not as an error.
    if (!file.exists() || file.isDirectory()) {

      return new byte[0];
    }

    try {
      return CommonIOUtils.inputStream2Bytes(new FileInputStream(file));
    } catch (FileNotFoundException e) {
      throw new ResourceIOException(e);
    }
  }

  @Override
  public InputStream openStream(String path) {
    File file = new File(CommonUtils.pathJoin(baseDir, path));

    // Null matches the interface's Nullable contract, so callers must check for it. The caller
    // owns the returned stream and must close it.
    if (!file.exists() || file.isDirectory()) {
      return null;
    }

    try {
      return new FileInputStream(file);
    } catch (FileNotFoundException e) {
      throw new ResourceIOException(e);
    }
  }

  @Override
  public boolean createFile(String path) {
    File file = new File(CommonUtils.pathJoin(baseDir, path));

    // An existing file or directory gives false, so this call never truncates anything.
    if (file.exists()) {
      return false;
    }

    File parentFile = file.getParentFile();
    boolean enableMkParentDir = true;

    if (!parentFile.exists()) {
      // mkdirs builds every missing ancestor, and mkdir is a second try for just the last level.
      // If both fail, the file is not created and false is returned without an exception.
      enableMkParentDir = parentFile.mkdirs() || parentFile.mkdir();
    }

    try {
      // createNewFile also returns false if the file appears between the exists check and this
      // call.
      return enableMkParentDir && file.createNewFile();
    } catch (IOException e) {
      throw new ResourceIOException("Failed to create '" + path + "'", e);
    }
  }

  @Override
  public void write(String path, byte[] data) {
    File file = new File(CommonUtils.pathJoin(baseDir, path));

    if (!file.exists()) {
      createFile(path);
    }

    // The exists check covers a failed create. Empty data returns here as well, so an existing
    // file keeps its old content instead of being emptied.
    if (!file.exists() || ArrayUtils.isEmpty(data)) {
      return;
    }

    try {
      // FileOutputStream truncates the file before writing, and try-with-resources closes it even
      // when write throws.
      try (FileOutputStream fos = new FileOutputStream(file)) {
        fos.write(data);
      }
    } catch (IOException e) {
      throw new ResourceIOException("File Not Found");
    }
  }

  @Override
  public boolean createDirectory(String path) {
    File dir = new File(CommonUtils.pathJoin(baseDir, path));

    if (dir.exists()) {
      return false;
    }

    // When the first mkdirs fails, the path is retried with a trailing separator, for example a/b
    // becomes a/b/ before joining.
    if (!path.endsWith(File.separator)) {
      path = path.concat(File.separator);
    }

    return dir.mkdirs() || (new File(CommonUtils.pathJoin(baseDir, path))).mkdirs();
  }

  @Override
  public boolean delete(String path) {
    File target = new File(CommonUtils.pathJoin(baseDir, path));
    // The result stays false when nothing exists at the path.
    boolean result = false;

    if (target.exists()) {

      if (target.isDirectory()) {
        // The already joined path is passed, because the helper builds File objects from it
        // directly.
        result = deleteDirectoryRecursively(CommonUtils.pathJoin(baseDir, path));
      } else {
        result = target.delete();
      }
    }

    return result;
  }

  /**
   * Deletes depth-first, children before the directory itself. Failures on individual entries are
   * ignored, and the result comes only from the final existence check.
   */
  private boolean deleteDirectoryRecursively(String path) {
    File dir = new File(path);

    if (dir.exists()) {
      File[] files = dir.listFiles();

      // listFiles returns null when the directory cannot be read, and the loop is then skipped.
      // The dir.delete below fails on a directory that is not empty.
      if (files != null && files.length > 0) {

        for (File file : files) {

          if (file.isDirectory()) {
            deleteDirectoryRecursively(file.getPath());
          } else {
            file.delete();
          }
        }
      }
      dir.delete();
    }

    return !exist(path);
  }

  @Override
  public boolean rename(String oldPath, String newPath) {
    File file = new File(CommonUtils.pathJoin(baseDir, oldPath));
    // Returns File.renameTo's result. The temp-rename stream deletes the target before calling
    // this method.
    return file.renameTo(new File(CommonUtils.pathJoin(baseDir, newPath)));
  }

  @Override
  public boolean exist(String path) {

    return (new File(CommonUtils.pathJoin(baseDir, path))).exists();
  }

  @Override
  public String[] list(String path) {

    return list(path, null);
  }

  @Override
  public String[] list(String path, Filter<String> filter) {
    List<String> list = new ArrayList<String>();
    File file = new File(CommonUtils.pathJoin(baseDir, path));

    // A missing path or a plain file lists as an empty array.
    if (!isDirectory(path)) {
      return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    if (filter == null) {
      // A null filter is replaced by one that accepts every name, which is how list(path) returns
      // all entries.
      filter = new Filter<String>() {
        @Override
        public boolean accept(String arg) {
          return true;
        }
      };
    }

    // Returns bare names, not paths, in whatever order the file system gives them.
    String[] subFile = file.list();

    // Null here means the directory could not be read.
    if (subFile == null || subFile.length <= 0) {
      return list.toArray(new String[0]);
    }

    for (String fileName : subFile) {

      if (filter.accept(fileName)) {
        list.add(fileName);
      }
    }

    return list.toArray(new String[0]);
  }

  @Override
  public boolean isDirectory(String path) {

    File file = new File(CommonUtils.pathJoin(baseDir, path));
    return file.exists() && file.isDirectory();
  }

  @Override
  public long lastModified(String path) {

    // File.lastModified gives 0 for a missing path.
    return (new File(CommonUtils.pathJoin(baseDir, path))).lastModified();
  }

  @Override
  public long length(String path) {

    // File.length gives 0 for a missing path.
    return (new File(CommonUtils.pathJoin(baseDir, path))).length();
  }
}
