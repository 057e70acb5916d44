/*
 * Checked exception that keeps its own copy of the message for getMessage and toString. When built
 * from a Throwable, it takes that throwable's message.
 */
package com.fr.io.base.exception;

/**
 * 文件锁抛出异常
 */
public class LockException extends Exception {

    private String message;

    public LockException(String msg) {
        super(msg);
        message = msg;
    }

    public LockException(Throwable t){
        super(t);
        message=t.getMessage();
    }
    public String getMessage() {
        return message;
    }

    public String toString() {
        return "LockException{" +
                "message='" + message + '\'' +
                '}';
    }
}
