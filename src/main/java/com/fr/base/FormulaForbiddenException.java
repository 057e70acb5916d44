/*
 * Reports that a formula called a restricted function. The message is the localized text followed
 * by ":" and the function name.
 */
package com.fr.base;

import com.fr.locale.InterProviderFactory;

/**
 * 开启远程计算限制时, 公式调用了受限制的函数
 */
public class FormulaForbiddenException extends RuntimeException {

    private static final long serialVersionUID = -1787384474338826592L;

    private final String functionName;

    /**
     * @param functionName 被禁止的函数名
     */
    public FormulaForbiddenException(String functionName) {
        super(InterProviderFactory.getProvider().getLocText("Fine-Core_Formula_Function_Forbidden") + ":" + functionName);
        this.functionName = functionName;
    }
}
