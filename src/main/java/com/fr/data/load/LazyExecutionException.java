/*
 * Checked exception that carries no message or state of its own.
 */
package com.fr.data.load;

/**
 * 延后执行的任务出错
 */
public class LazyExecutionException extends Exception {

    private static final long serialVersionUID = 1L;
}
