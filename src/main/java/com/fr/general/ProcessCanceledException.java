package com.fr.general;

/**
 * 进行中在遇到取消时跳出异常
 */
public class ProcessCanceledException extends RuntimeException {
}
