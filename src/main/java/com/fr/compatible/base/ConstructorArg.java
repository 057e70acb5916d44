/*
 * Mutable holder that wraps one constructor argument of any type, null included.
 */
package com.fr.compatible.base;

/**
 * 构造参数的包装
 */
public class ConstructorArg {
    private Object args;

    public ConstructorArg(Object args) {
        this.args = args;
    }

    public Object getArg() {
        return this.args;
    }

    public void setArg(Object args) {
        this.args = args;
    }
}
