/*
 * Base name space that resolves no variables or functions, returning null for both, so subclasses
 * can override just one lookup.
 */
package com.fr.stable.script;

/**
 * 名字空间的默认实现: 没有变量也没有函数, 子类只覆盖自己提供的部分
 */
public abstract class AbstractNameSpace implements NameSpace {

    @Override
    public Object getVariable(Object var, CalculatorProvider calculator) {
        return null;
    }

    @Override
    public Function getMethod(Object var, CalculatorProvider calculator) {
        return null;
    }
}
