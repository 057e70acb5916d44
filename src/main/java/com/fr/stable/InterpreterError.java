/*
 * Runtime exception for formula interpretation failures, built from a message alone without a
 * cause.
 */
package com.fr.stable;

/**
 * 公式解释出错, 如名字无法解释为函数或列. 不需要声明捕获.
 */
public class InterpreterError extends RuntimeException {

    private static final long serialVersionUID = 4612547306139473210L;

    public InterpreterError(String message) {
        super(message);
    }
}
