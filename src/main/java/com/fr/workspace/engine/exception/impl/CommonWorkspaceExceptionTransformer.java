/*
 * Singleton transformer that either unwraps one level of cause, or turns missing-method and
 * missing-class errors into WorkspaceNotHitException.
 */
package com.fr.workspace.engine.exception.impl;

import com.fr.workspace.engine.exception.WorkspaceExceptionTransformer;
import com.fr.workspace.engine.exception.WorkspaceNotHitException;

public class CommonWorkspaceExceptionTransformer implements WorkspaceExceptionTransformer {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile WorkspaceExceptionTransformer instance;

    public static WorkspaceExceptionTransformer getInstance() {
        if (instance == null) {
            synchronized(CommonWorkspaceExceptionTransformer.class) {
                if (instance == null) {
                    instance = new CommonWorkspaceExceptionTransformer();
                }
            }
        }
        return instance;
    }

    @Override
    public Throwable transform(Throwable e) {
        Throwable e1 = e;
        // Only one level is unwrapped. An exception wrapping an IOException yields that
        // IOException, even if the IOException has a cause of its own.
        if (e.getCause() != null) {
            return e.getCause();
        }
        if (e instanceof NoSuchMethodException) {
            e1 = new WorkspaceNotHitException("Workspace rpc failed due to no such method", e);
        }
        if (e instanceof ClassNotFoundException) {
            e1 = new WorkspaceNotHitException("Workspace rpc failed due to class not found", e);
        }
        // Any other exception without a cause is returned unchanged.
        return e1;
    }
}
