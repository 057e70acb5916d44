/*
 * Wraps one name space string, fixed at construction and read back through get.
 */
package com.fr.config.holder;

public class NameSpaceWrapper {
    private String nameSpace;

    public NameSpaceWrapper(String name) {
        this.nameSpace = name;
    }

    public String get() {
        return nameSpace;
    }
}
