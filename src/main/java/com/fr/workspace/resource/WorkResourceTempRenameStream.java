/*
 * Buffers bytes in memory and, on close, replaces the target through a temporary sibling: it
 * writes the sibling, deletes the target, then renames the sibling into place.
 */
package com.fr.workspace.resource;

import com.fr.stable.ArrayUtils;
import com.fr.workspace.WorkContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WorkResourceTempRenameStream extends ByteArrayOutputStream {

    public static final String TEMP_SUFFIX = ".tmp";

    private String path;

    public WorkResourceTempRenameStream(String path) {
        this.path = path;
    }

    @Override
    public void close() throws IOException {
        byte[] bytes = super.toByteArray();

        // Nothing was written, so the target and any temporary file are left as they are.
        if (ArrayUtils.isEmpty(bytes)) {
            return;
        }

        // For example, a path ending in report.cpt is first written as report.cpt.tmp.
        String tmpPath = path + TEMP_SUFFIX;
        WorkResource resource = WorkContext.getWorkResource();
        resource.write(tmpPath, bytes);
        // The target is deleted before the rename because a file rename onto an existing name can
        // fail on a local file system.
        resource.delete(path);
        resource.rename(tmpPath, path);
    }
}
