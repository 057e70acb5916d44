/*
 * Unchecked exception with an optional text and an optional cause, so file operations can report
 * failures without checked IO exceptions.
 */
package com.fr.workspace.resource;

public class ResourceIOException extends RuntimeException {
    private String message;
    private Exception e;

    public ResourceIOException(String message) {
        this.message = message;
    }

    public ResourceIOException(String message, Exception e) {
        this.message = message;
        this.e = e;
    }

    public ResourceIOException(Exception e) {
        this.e = e;
    }

    @Override
    public String getMessage() {
        // The text comes first, then a newline and the cause's message. With only a cause the
        // result starts with a newline, and with neither it is empty.
        StringBuilder message = new StringBuilder();

        if (this.message != null) {
            message.append(this.message);
        }

        if (e != null) {
            message.append("\n").append(e.getMessage());
        }

        return message.toString();
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
