package com.fr.rpc;

import java.io.Serializable;

/**
 * 调用结果
 * Holds either the return value or the exception of one call.
 */
public class FineResult implements Result, Serializable {

    private static final long serialVersionUID = 2738498726521793364L;

    private Object result;

    private Throwable exception;

    /**
     * Leaves both fields null, which reads as a successful call with a null value.
     */
    public FineResult() {

    }

    public FineResult(Object result) {
        this.result = result;
    }

    /**
     * The stored value; null when the call failed, so callers check {@link #getException()} first.
     */
    @Override
    public Object get() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    @Override
    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        // Prints both fields; the exception shows only through its toString, without a stack
        // trace.
        return "FineResult{result=" + result + ", exception=" + exception + "}";
    }
}
