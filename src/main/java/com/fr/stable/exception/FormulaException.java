/*
 * Exception raised while a formula is parsed; it can carry the text of the formula that failed,
 * and getMessage appends that text to the base message.
 */
package com.fr.stable.exception;

import com.fr.intelligence.IntelligenceLocalizedException;
import com.fr.stable.StringUtils;

/**
 * 对应与公式解析过程中的异常
 * 
 */
public abstract class FormulaException extends IntelligenceLocalizedException {

    String formula = null;

    protected FormulaException() {
        super();
    }

    public FormulaException(String message) {
        this(message, "");
    }

    public FormulaException(String message, String formula) {
        super(message);
        this.formula = formula;
    }

    public FormulaException(Throwable e, String message) {
        super(e, message);
    }

    @Override
    public String getMessage() {
        // The formula is appended with no separator, so message "bad token" with formula "=SUM(A1"
        // reads "bad tokenin formula : =SUM(A1"; a null or empty formula appends nothing.
        return super.getMessage() + (StringUtils.isNotEmpty(formula) ? "in formula : " + formula : StringUtils.EMPTY);
    }
}
