/*
 * Stores attachment files under a repository root, with one subfolder per attachment scope,
 * through one shared instance. createFile writes a stream to a generated name in the scope folder.
 * It returns a handle holding that folder and the name. The other operations take the same folder
 * and name pair and join them into one path. Failures while creating, copying or reading are
 * logged, and the caller gets null or nothing. Delete, exist and length checks pass their results
 * straight through.
 */
package com.fr.cache.factory;

import com.fr.cache.AttachmentFileBase;
import com.fr.cache.AttachmentSource;
import com.fr.cache.concept.AttachmentFileProvider;
import com.fr.cache.exception.AttachmentException;
import com.fr.cache.type.AttachmentScope;
import com.fr.config.utils.RandomUtils;
import com.fr.general.CommonIOUtils;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AttachmentFileManager implements AttachmentFileProvider {
    private static final String LINE = "_";
    /**
     * Created eagerly. The constructor is private, so getManager is the only way to reach it.
     */
    private static final AttachmentFileManager manager = new AttachmentFileManager();

    private AttachmentFileManager() {

    }

    public static AttachmentFileManager getManager() {
        return manager;
    }

    @Override
    public AttachmentFileBase createFile(String originFileName, InputStream inp, AttachmentScope scope) {
        AttachmentFileBase fileBase = null;
        try {
            // A null scope falls back to DEFAULT, so both the name prefix and the subfolder are
            // defined.
            if (scope == null) {
                scope = AttachmentScope.DEFAULT;
            }
            String fileName = nameFactory(scope);
            // The content is written to repo/scope/name before the handle is built. If the write
            // fails, fileBase stays null and null is returned.
            ResourceIOUtils.write(StableUtils.pathJoin(getRepo(), scope.getValue(), fileName), inp);
            fileBase = new AttachmentFileBase(StableUtils.pathJoin(getRepo(), scope.getValue()), fileName);
        } catch (Exception e) {
            AttachmentException exception = new AttachmentException("create file error " + e.getMessage(), e);
            FineLoggerFactory.getLogger().error(exception.getMessage(), exception);
        } finally {
            // The caller's stream is closed here whether the write succeeds or fails, so callers
            // must not reuse it.
            if (inp != null) {
                CommonIOUtils.close(inp);
            }
        }
        return fileBase;
    }

    @Override
    public boolean deleteFile(String fileName, String filePath) {
        return ResourceIOUtils.delete(getFilePath(fileName, filePath));
    }

    @Override
    public void copyFile(String originFilePath, String fileName, String targetName) {
        try {
            // Only the source is joined from folder and name. targetName is handed to the copy as
            // given.
            ResourceIOUtils.copy(getFilePath(fileName, originFilePath), targetName);
        } catch (Exception e) {
            AttachmentException exception = new AttachmentException("copy file error " + e.getMessage(), e);
            FineLoggerFactory.getLogger().error(exception.getMessage(), exception);
        }
    }

    @Override
    public InputStream getFile(String fileName, String filePath) {
        try {
            return ResourceIOUtils.read(getFilePath(fileName, filePath));
        } catch (Exception e) {
            AttachmentException exception = new AttachmentException(e.getMessage(), e);
            FineLoggerFactory.getLogger().error(exception.getMessage(), exception);
            return null;
        }
    }

    @Override
    public boolean exist(String fileName, String filePath) {
        return ResourceIOUtils.exist(getFilePath(fileName, filePath));
    }

    @Override
    public long getLength(String fileName, String filePath) {
        return ResourceIOUtils.getLength(getFilePath(fileName, filePath));
    }

    @Override
    public String getRepo() {
        // Returns the DEFAULT_REPO constant from AttachmentFileProvider, and every scope folder
        // sits below it.
        return DEFAULT_REPO;
    }

    private String getFilePath(String filename, String file_path) {
        return StableUtils.pathJoin(file_path, filename);
    }

    private String nameFactory(AttachmentScope scope) {
        // The name is the scope value, then the current time in milliseconds, then "_", then
        // RandomUtils.randomId(5). The time and random parts keep two uploads in the same folder
        // apart.
        return scope.getValue() + System.currentTimeMillis() + LINE + RandomUtils.randomId(5);
    }

    //把附件档全部删除
    public void deleteAllAttachmentFiles() {
        // Deletes only the QUERY, SESSION and DEFAULT scope folders and ignores each delete's
        // result. It then calls AttachmentSource.removeAllAttach().
        String repo = getRepo();
        List<String> pathList = new ArrayList<String>();
        pathList.add(StableUtils.pathJoin(repo, AttachmentScope.QUERY.getValue()));
        pathList.add(StableUtils.pathJoin(repo, AttachmentScope.SESSION.getValue()));
        pathList.add(StableUtils.pathJoin(repo, AttachmentScope.DEFAULT.getValue()));
        for (String baseDir : pathList) {
            ResourceIOUtils.delete(baseDir);
        }

        AttachmentSource.removeAllAttach();
    }
}
