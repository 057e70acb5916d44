/*
 * Accepts a path only when the captured repository reports a directory.
 */
package com.fr.io.filter;

public class DirectoryFilter extends BaseFilter {

    @Override
    public boolean accept(String s) {
        return this.getRepository().isDirectory(s);
    }

}
