/*
 * A permission identified only by its name: equals and hashCode both use the name, so two
 * instances with equal names count as one in sets and maps, and toString returns the name itself.
 */
package com.fr.privilege;

import com.fr.general.ComparatorUtils;
import com.fr.stable.privilege.AuthorityBridge;

import java.io.Serializable;

/**
 * 权限, 以名字区分, 权限名同时作为角色名使用
 */
public class Authority implements AuthorityBridge, Serializable, Cloneable {

    private static final long serialVersionUID = -3452398722317471264L;

    private String name;

    public Authority(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Authority && ComparatorUtils.equals(((Authority) o).name, this.name);
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, consistent with equals treating two null names through
        // ComparatorUtils.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone gives a shallow copy; the name String is shared, which is harmless since
        // Strings cannot change.
        return super.clone();
    }

    @Override
    public String toString() {
        return name;
    }
}
