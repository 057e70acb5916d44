/*
 * Abstract formula exception for errors that stop a formula from running; each constructor passes
 * straight through to FormulaException, and every concrete subclass must supply its own error
 * code.
 */
package com.fr.stable.exception;

/**
 * 中止公式运行的异常
 * 
 */
public abstract class FormulaTerminationException extends FormulaException {

    public FormulaTerminationException(String message) {
        super(message);
    }

    public FormulaTerminationException(String message, String formula) {
        super(message, formula);
    }

    public FormulaTerminationException(Throwable e, String message) {
        super(e, message);
    }

    /**
     * 错误编号
     * 
     * @return 错误编号
     */
    @Override
    public abstract String errorCode();

}
