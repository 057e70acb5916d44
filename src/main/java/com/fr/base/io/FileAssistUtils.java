/*
 * Deletes a workspace-relative file, preferring the system trash when the platform has one. The
 * path is joined onto the current workspace directory and its separators are rewritten for the
 * detected platform. A trash move is tried, and then the workspace resource deletes the path too.
 * The result is true when either step succeeds.
 */
package com.fr.base.io;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;
import com.sun.jna.platform.FileUtils;
import com.sun.jna.platform.mac.MacFileUtils;
import com.sun.jna.platform.win32.W32FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 * 文件操作的辅助功能类
 */
public class FileAssistUtils implements FileAssistUtilsOperator {

    @Override
    public boolean moveToTrash(String path) {
        FileUtils instance = FileUtils.getInstance();
        // The platform trash needs an absolute path, but the workspace resource below still takes
        // the original relative path.
        String completePath = StableUtils.pathJoin(WorkContext.getCurrent().getPath(), path);
        // Mixed separators can come from pathJoin, so they are normalized: forward slashes on
        // macOS and backslashes on Windows. Other platforms keep the joined string as it is.
        if (instance instanceof MacFileUtils) {
            completePath = completePath.replaceAll("\\\\", "/");
        } else if (instance instanceof W32FileUtils) {
            completePath = completePath.replaceAll("/", "\\\\");
        }

        boolean moveResult;
        if (instance.hasTrash()) {
            try {
                instance.moveToTrash(new File[]{new File(completePath)});
                moveResult = true;
            } catch (IOException e) {
                FineLoggerFactory.getLogger().info(e.getMessage());
                moveResult = false;
            }

            // Delete runs even after a trash move, so for example moveResult true with delete
            // false still returns true.
            return WorkContext.getWorkResource().delete(path) || moveResult;
        } else {
            FineLoggerFactory.getLogger().info("No Trash Available");
            return WorkContext.getWorkResource().delete(path);
        }
    }
}
