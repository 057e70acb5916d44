/*
 * Name space that binds the single name $$$ to the value given at construction, so a formula
 * evaluated with it can read the current value.
 */
package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

/**
 * 提供当前值的名字空间, 公式中用$$$引用当前值
 */
public class CurrentValueNameSpace extends AbstractNameSpace {

    private static final String CURRENT_VALUE = "$$$";

    private final Object value;

    public CurrentValueNameSpace(Object value) {
        this.value = value;
    }

    @Override
    public Object getVariable(Object var, CalculatorProvider calculator) {
        return CURRENT_VALUE.equals(var) ? value : null;
    }
}
