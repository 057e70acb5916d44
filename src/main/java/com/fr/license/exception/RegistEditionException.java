package com.fr.license.exception;

import com.fr.license.function.VT4FR;

/**
 * Thrown when a function point that the licence does not support is used.
 */
public class RegistEditionException extends RuntimeException {

    private static final long serialVersionUID = 4423907546125390281L;

    private final VT4FR func;

    public RegistEditionException(VT4FR func) {
        // Unchecked; the message shows the constant name, e.g. SmsMessage, and getFunc returns the
        // refused point.
        super("The license does not support the function: " + func);
        this.func = func;
    }

    /**
     * the function point refused
     *
     * @return function point
     */
    public VT4FR getFunc() {
        return func;
    }
}
