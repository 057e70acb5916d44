/*
 * Buffers written bytes in memory and hands them to the current workspace resource in one write
 * when the stream is closed.
 */
package com.fr.workspace.resource;

import com.fr.stable.ArrayUtils;
import com.fr.workspace.WorkContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WorkResourceOutputStream extends ByteArrayOutputStream {
    private String path;

    public WorkResourceOutputStream(String path) {
        this.path = path;
    }

    @Override
    public void close() throws IOException {
        byte[] bytes = super.toByteArray();

        // An empty buffer writes nothing, so closing without writing leaves an existing file
        // untouched.
        if (!ArrayUtils.isEmpty(bytes)) {
            WorkContext.getWorkResource().write(path, bytes);
        }
    }
}
