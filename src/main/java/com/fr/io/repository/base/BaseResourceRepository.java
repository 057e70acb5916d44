/*
 * Supplies stream-based defaults for a resource repository, built on the read, write(byte[]),
 * exist, isDirectory, list(location, filter), createDirectory and delete operations that
 * subclasses provide. Copy walks directories recursively and writes each file from a read stream.
 * Rename is built from copy followed by delete, and goes through a random temporary path when the
 * two names differ only in letter case. Appends read the whole existing content, join the new
 * bytes and rewrite the file.
 */
package com.fr.io.repository.base;

import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.workspace.resource.ResourceIOException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 主要获取资源的一些逻辑都基本相同
 */
public abstract class BaseResourceRepository extends ResourceRepositoryAdaptor {

    public BaseResourceRepository(String repoName) {
        super(repoName);
    }

    public BaseResourceRepository(String repoName, String workRoot) {
        super(repoName, workRoot);
    }

    @Override
    public byte[] readFully(String location) throws ResourceIOException {
        // Loads the entire resource into one array, so memory use grows with its size.
        return ResourceIOUtils.inputStream2Bytes(read(location));
    }

    @Override
    public InputStream openStream(String location) {
        return read(location);
    }

    @Override
    public String[] list(String location) {
        // A filter that accepts every name, so all children are returned.
        return list(location, new Filter<String>() {
            @Override
            public boolean accept(String obj) {
                return true;
            }
        });
    }

    @Override
    public boolean copy(String source, String target) throws ResourceIOException {
        // Both checks run before anything is written, so an existing target is never overwritten
        // and a missing source writes nothing.
        if (!this.exist(source)) {
            throw new ResourceIOException(source + " is not exist!");
        }
        if (this.exist(target)) {
            throw new ResourceIOException("Destination path \"" + target + "\" is already exists!");
        }
        boolean isSuccess = true;
        if (isDirectory(source)) {
            String[] children = this.list(source);
            // An empty directory has no child whose write would bring it into being, so it is
            // created explicitly; a non-empty target directory appears when its children are
            // written.
            if (ArrayUtils.isEmpty(children)) {
                this.createDirectory(target);
            } else {
                for (String name : children) {
                    String targetPath = StableUtils.pathJoin(target, name);
                    String sourcePath = StableUtils.pathJoin(source, name);
                    // The && short-circuits, so once a child copy returns false the remaining
                    // children are skipped and false is returned.
                    isSuccess = isSuccess && this.copy(sourcePath, targetPath);
                }
            }
        } else {
            // The stream from read is handed to write, which in this class closes it once it is
            // consumed.
            this.write(target, this.read(source));
        }
        return isSuccess;
    }

    /**
     * 重写重命名方法,防止部分文件系统不区分大小写导致部分问题
     * 主要针对source跟target仅大小写不同的情况
     *
     * @param source --源路径
     * @param target -- 目标路径
     * @return true 表示成功 false 重命名失败
     * @throws ResourceIOException 文件路径异常
     */
    @Override
    public boolean rename(String source, String target) throws ResourceIOException {
        if (!this.exist(source)) {
            throw new ResourceIOException(source + " is not exist!");
        }

        // Identical paths need no work and report success.
        if (source.equals(target)) {
            return true;
        }

        boolean isSuccess = false;
        //source跟target有可能都是文件，也有可能都是文件夹.所以使用通用重命名方法
        // source跟target可能不区分大小写,所以先拷贝target-target.tmp，删除target，然后重新拷贝target.tmp--target
        if (!source.equalsIgnoreCase(target)) {
            // A target that already exists is refused rather than overwritten.
            if (!this.exist(target)) {
                isSuccess = internalRename(source, target);
            } else {
                throw new ResourceIOException("Destination path \"" + target + "\" is already exists!");
            }
        } else {
            // Case-only difference, e.g. a.txt to A.txt: a.txt is copied to a.txt.__<uuid>__ and
            // deleted, then the temporary copy is copied to A.txt and deleted. Because a.txt is
            // gone by then, a case-insensitive file system no longer reports A.txt as existing, so
            // the final copy is not refused.
            String tmpPath = createTmpPath(source, getTmpSuffix());
            if (internalRename(source, tmpPath)) {
                if (tmpPath.equals(target)) {
                    isSuccess = true;
                } else {
                    isSuccess = internalRename(tmpPath, target);
                }
            }
        }

        FineLoggerFactory.getLogger().debug("rename {} to {} {}.", source, target, isSuccess ? "success" : "filed");
        return isSuccess;
    }

    /**
     * source copy到target
     * 然后删除source
     *
     * @param source source
     * @param target target
     * @return true or false
     */
    private boolean internalRename(String source, String target) {
        // The source is deleted only after copy returns true, so a failed copy leaves it in place;
        // copy throws if the target already exists.
        boolean result = false;
        if (this.copy(source, target)
                && this.delete(source)) {
            result = true;
        }
        return result;
    }

    /**
     * 生成一个无重复的临时路径
     */
    private String createTmpPath(String location, String suffix) {
        // Recurses with a fresh random suffix until the candidate path is free.
        String tmpPath = location.concat(suffix);
        if (this.exist(tmpPath)) {
            tmpPath = createTmpPath(location, getTmpSuffix());
        }
        return tmpPath;
    }

    /**
     * 生成倒腾的临时后缀
     *
     * @return .__uuid__
     */
    private String getTmpSuffix() {
        // A random UUID with its dashes removed, wrapped as .__<32 hex digits>__.
        return ".__" + UUID.randomUUID().toString().replaceAll("-", "") + "__";
    }

    @Override
    public void write(String location, InputStream content) throws ResourceIOException {
        // A null stream is ignored and the location is left untouched.
        if (content == null) {
            return;
        }
        // The stream is buffered fully and written as bytes, then closed; a failure to close is
        // rethrown.
        this.write(location, ResourceIOUtils.inputStream2Bytes(content));
        try {
            content.close();
        } catch (IOException e) {
            throw new ResourceIOException(e);
        }
    }

    @Override
    public void appendWrite(String location, InputStream content) throws ResourceIOException {
        this.appendWrite(location, ResourceIOUtils.inputStream2Bytes(content));
    }

    @Override
    public void appendWrite(String location, byte[] content) throws ResourceIOException {
        // The whole file is rewritten as its existing bytes followed by content.
        byte[] orig = ResourceIOUtils.inputStream2Bytes(read(location));
        this.write(location, new ByteArrayInputStream(ArrayUtils.addAll(orig, content)));
    }

    @Override
    public boolean isAccurateDiskSize() {
        return true;
    }
}
