package com.fr.store.detector.assist;

/**
 * 检测器异常
 *
 */
public class DetectorException extends Exception {

    /**
     * 构造函数
     */
    public DetectorException() {
        // No message and no cause.
        super();
    }

    /**
     * 构造函数
     *
     * @param message 信息
     */
    public DetectorException(String message) {
        super(message);
    }

    /**
     * 构造函数
     *
     * @param message 信息
     * @param cause   原因
     */
    public DetectorException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 构造函数
     * @param cause 原因
     */
    public DetectorException(Throwable cause) {
        // The message comes from the cause, as in Exception.
        super(cause);
    }
}
