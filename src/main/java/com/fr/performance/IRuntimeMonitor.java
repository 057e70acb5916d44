package com.fr.performance;

import com.fr.performance.info.IRuntimeInfo;
import com.fr.performance.status.ReportStatus;

/**
 * 运行时监控: 计算过程中统计格子数、内存等, 超出限制时中断计算
 */
public interface IRuntimeMonitor {

    /**
     * 增加扩展格子数并检查
     */
    void checkAddBoxCeCount(int count);

    /**
     * 增加计算单元数并检查
     *
     * @param unitCount      单元数
     * @param dimensionCount 维度数
     */
    void checkAddUnitCount(int unitCount, int dimensionCount);

    /**
     * 增加计算单元数
     */
    void addUnitCount(int count);

    /**
     * 增加内存并检查
     */
    void addMemoryAndCheck(long nowMemory);

    /**
     * 当前线程的运行信息
     */
    IRuntimeInfo getCurrentRuntimeInfo();

    /**
     * 检查点: 检查是否已超出限制
     */
    void checkPoint();

    /**
     * 增加格子数并检查
     */
    void checkAddBeCount(int count);

    /**
     * 设置当前会话的状态
     */
    void setCurrentSessionStatus(ReportStatus reportStatus);

    /**
     * 当前会话的状态, 没有时为null
     */
    ReportStatus getCurrentSessionStatus();
}
