/*
 * Unchecked exception for data access failures, built from a message, a cause or both, so methods
 * need not declare it.
 */
package com.fr.data.dao;

/**
 * 数据访问对象操作出错
 */
public class DAOException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DAOException(String message) {
        super(message);
    }

    public DAOException(Throwable cause) {
        super(cause);
    }

    public DAOException(String message, Throwable cause) {
        super(message, cause);
    }
}
