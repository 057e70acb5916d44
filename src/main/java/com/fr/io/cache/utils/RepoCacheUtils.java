/*
 * Converts between absolute resource paths and cache keys relative to the configured work root:
 * pathToKey strips the work root and keyToPath joins it back on.
 */
package com.fr.io.cache.utils;

import com.fr.io.context.ResourceModuleContext;
import com.fr.io.utils.RepositoryUtils;
import com.fr.stable.StableUtils;

public class RepoCacheUtils {
    private static final String SEPARATOR = "/";
    private static final String SEPARATOR_BACKSLASH = "\\";

    public static String pathToKey(String path) {
        String workRoot = ResourceModuleContext.getConfig().getWorkRoot();
        if (RepositoryUtils.isWindowsPath(path)) {
            path = path.replace(SEPARATOR_BACKSLASH, SEPARATOR);
            workRoot = workRoot.replace(SEPARATOR_BACKSLASH, SEPARATOR);
        }

        String res = path;
        int moveStep = 1;
        if (workRoot.endsWith(SEPARATOR)) {
            moveStep = 0;
        }

        int index = path.indexOf(workRoot);
        int end = index + workRoot.length();
        // The root only counts when it ends with a separator or is followed by one or by the path
        // end: with root "/data/work", "/data/work/a.txt" gives "a.txt", "/data/work" gives "",
        // and "/data/workspace/x" is returned unchanged.
        if (index != -1 && (moveStep == 0 || end == path.length() || path.startsWith(SEPARATOR, end))) {
            res = path.substring(Math.min(end + moveStep, path.length()));
        }

        return res;
    }

    public static String keyToPath(String key) {
        String workRoot = ResourceModuleContext.getConfig().getWorkRoot();
        return StableUtils.pathJoin(workRoot, key);
    }
}
