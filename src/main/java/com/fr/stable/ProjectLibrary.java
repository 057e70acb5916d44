package com.fr.stable;

import com.fr.workspace.WorkContext;

/**
 * Describe:
 * External service jar package
 */
public class ProjectLibrary {

    private static final String WEBAPP_DIR = "webapps";

    private static final ProjectLibrary manager = new ProjectLibrary();

    public static ProjectLibrary getInstance() {

        return manager;
    }

    private ProjectLibrary() {}

    /**
     * The absolute path of lib.
     *
     * @return The absolute path.
     */
    public String getLibHome() {
        // When the install home is ".", the workspace path is returned instead of
        // webapps/webroot/WEB-INF under the install home.
        if (StableUtils.getInstallHome().equals(".")) {
            return WorkContext.getCurrent().getPath();
        }
        return StableUtils.pathJoin(StableUtils.getInstallHome(), WEBAPP_DIR, "webroot", "WEB-INF");
    }
}
