/*
 * Maps a thrown error to the one that should be reported instead.
 */
package com.fr.workspace.engine.exception;

public interface WorkspaceExceptionTransformer {
    Throwable transform(Throwable e);
}
