/*
 * Signals a unique-constraint violation by wrapping the underlying cause in a DAOException.
 */
package com.fr.data.dao;

/**
 * 违反唯一约束
 */
public class UniqueViolationException extends DAOException {

    private static final long serialVersionUID = 1L;

    public UniqueViolationException(Throwable cause) {
        super(cause);
    }
}
