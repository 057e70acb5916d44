/*
 * Rejects paths whose name, as given by ResourceIOUtils.getName, is ".", ".." or ".DS_Store", and
 * accepts every other path.
 */
package com.fr.io.filter;

import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.Filter;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class IgnoredFileFilter implements Filter<String>, Serializable {

    private static final Set<String> IGNORED_FILE_SET = new HashSet<String>();

    static {
        // The set is filled once when the class loads and is not changed afterwards.
        Collections.addAll(IGNORED_FILE_SET, new String[]{".", "..", ".DS_Store"});
    }

    @Override
    public boolean accept(String path) {
        return !IGNORED_FILE_SET.contains(ResourceIOUtils.getName(path));
    }

}
