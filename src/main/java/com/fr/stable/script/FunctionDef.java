/*
 * Describes a user-defined function by its name, description and implementing class name, as a
 * bean with a no-argument constructor and setters. Equality compares all three fields null-safely
 * through ComparatorUtils. The hash uses the name alone, which stays consistent because equal
 * definitions always share a name.
 */
package com.fr.stable.script;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;

/**
 * 自定义函数的定义: 函数名, 描述与实现类名
 */
public class FunctionDef implements Serializable, Cloneable {

    private String name;
    private String description;
    private String className;

    public FunctionDef() {
    }

    public FunctionDef(String name, String description, String className) {
        this.name = name;
        this.description = description;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FunctionDef
                && ComparatorUtils.equals(name, ((FunctionDef) obj).name)
                && ComparatorUtils.equals(description, ((FunctionDef) obj).description)
                && ComparatorUtils.equals(className, ((FunctionDef) obj).className);
    }

    @Override
    public int hashCode() {
        // Definitions with the same name but different class names share a hash without being
        // equal; a null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow Object.clone; the fields are immutable Strings, so the copy and the original
        // share no mutable state.
        return super.clone();
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return name;
    }
}
