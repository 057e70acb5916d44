/*
 * Checked SQLException that carries only a message, so any handler that catches SQLException also
 * catches it.
 */
package com.fr.data.core.db.exception;

import java.sql.SQLException;

/**
 * 写入的值与列的类型不匹配
 */
public class ColumnMismatchException extends SQLException {

    private static final long serialVersionUID = 1L;

    public ColumnMismatchException(String message) {
        super(message);
    }
}
