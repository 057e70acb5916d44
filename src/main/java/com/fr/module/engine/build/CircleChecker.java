/*
 * Records each non-null path passed to checkCircle: the first call with a path stores it and
 * returns false, and every later call with that path returns true. Null is never stored.
 */
package com.fr.module.engine.build;

import java.util.HashSet;
import java.util.Set;

public class CircleChecker {
    private final Set<String> set = new HashSet<String>();

    /**
     * 校验是否有环。
     * <p>
     * 如果没有环，则加入到此校验器中。
     *
     * @param path 配置文件的路径
     * @return 如果存在，返回true，否则返回false
     */
    public boolean checkCircle(String path) {
        if (path == null) {
            return false;
        }
        if (set.contains(path)) {
            return true;
        }
        set.add(path);
        return false;
    }
}
