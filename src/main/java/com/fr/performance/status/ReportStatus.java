package com.fr.performance.status;

/**
 * 报表会话的状态
 */
public enum ReportStatus {
    /**
     * 等待计算
     */
    WAITING,
    /**
     * 计算中
     */
    CALCULATING,
    /**
     * 导出中
     */
    EXPORTING,
    /**
     * 打印中
     */
    PRINTING,
    /**
     * 提交中
     */
    SUBMITTING,
    /**
     * 已完成
     */
    FINISHED
}
