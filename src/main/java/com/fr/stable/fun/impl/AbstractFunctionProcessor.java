/*
 * Deprecated base for function processors. The id defaults to -1, both recordFunction overloads do
 * nothing, and toString returns the localized text for the key from getLocaleKey, which defaults
 * to an undefined-function key.
 */
package com.fr.stable.fun.impl;

import com.fr.locale.InterProviderFactory;
import com.fr.stable.fun.FunctionProcessor;

/**
 * 已废弃
 */
@Deprecated
public abstract class AbstractFunctionProcessor implements FunctionProcessor  {

    @Override
    public int getId() {
        return -1;
    }

    @Override
    public String toString() {
        return InterProviderFactory.getProvider().getLocText(this.getLocaleKey());
    }

	/**
	 * 记录函数
	 */
    @Override
    public void recordFunction(FunctionProcessor function) {
	}


    /**
     * 记录函数被用户成功使用的id
     */
    @Override
    public void recordFunction(int id) {
    }


    /**
     * Equality compares only getId, so any two instances that keep the default id of -1 compare
     * equal even when they are different subclasses.
     */
    @Override
    public boolean equals(Object obj) {
    	if(obj instanceof AbstractFunctionProcessor) {
    		return getId() == ((AbstractFunctionProcessor)obj).getId();
    	}
    	return false;
    }

    @Override
    public String getLocaleKey() {
        return "Fine-Engine_Function_Undefined";
    }
}
