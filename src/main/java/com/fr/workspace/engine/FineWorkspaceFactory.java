/*
 * Singleton factory that the activator hands to WorkContext; each build call makes a new
 * FineWorkspace for the given path, with no caching.
 */
package com.fr.workspace.engine;

import com.fr.workspace.Workspace;
import com.fr.workspace.WorkspaceFactory;

class FineWorkspaceFactory implements WorkspaceFactory {
    private static final FineWorkspaceFactory INSTANCE = new FineWorkspaceFactory();

    private FineWorkspaceFactory() {
    }

    public static FineWorkspaceFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Workspace build(String path) {
        return new FineWorkspace(path);
    }
}
