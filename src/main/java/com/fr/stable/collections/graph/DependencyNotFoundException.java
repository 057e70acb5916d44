/*
 * Checked exception whose message names the missing dependency; a null name gives "Dependency not
 * found: null".
 */
package com.fr.stable.collections.graph;

/**
 * 找不到依赖的对象时抛出
 */
public class DependencyNotFoundException extends Exception {

    private static final long serialVersionUID = 4627719328391467391L;

    /**
     * @param name 找不到依赖的对象的名字
     */
    public DependencyNotFoundException(String name) {
        super("Dependency not found: " + name);
    }
}
