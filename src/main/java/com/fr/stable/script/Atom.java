package com.fr.stable.script;

/**
 * 原子表达式: 字面量, 变量, 单元格, 函数调用, 括号表达式等不可再按运算符拆分的部分.
 */
public abstract class Atom extends Expression {
}
