/*
 * Formula termination exception for date formulas that passes one fixed locale key to its parent,
 * with or without a cause, and reports a fixed error code.
 */
package com.fr.stable.script.exception;

import com.fr.stable.exception.FormulaTerminationException;

public class DateFormulaTerminationException extends FormulaTerminationException {

    private static final String localKey = "Fine-Core_Formula_Date_Termination";
    
    public DateFormulaTerminationException() {
        super(localKey);
    }
    
    public DateFormulaTerminationException(final Throwable throwable) {
        super(throwable, localKey);
    }

    @Override
    public String errorCode() {
        return "11300301";
    }
}
