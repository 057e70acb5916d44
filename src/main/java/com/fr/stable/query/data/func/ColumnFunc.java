/*
 * Names a column function; toString output uses getName's text.
 */
package com.fr.stable.query.data.func;

/**
 * 统一列函数修饰接口，列修饰函数(如sum、count等)的顶级父类
 * 
 */
public interface ColumnFunc {

    public String getName();
}
