/*
 * Holds the calculator attribute key that turns on the restriction for functions marked
 * RestrictScript.
 */
package com.fr.security.function;

import com.fr.stable.script.CalculatorKey;

/**
 * 计算器属性: 值为Boolean.TRUE时, 该计算器中不允许执行标记了{@link RestrictScript}的函数
 */
public class RestrictScriptKey {

    public static final CalculatorKey KEY = CalculatorKey.createKey("RESTRICT_SCRIPT");

    private RestrictScriptKey() {
    }
}
