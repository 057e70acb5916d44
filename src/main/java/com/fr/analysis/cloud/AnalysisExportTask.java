package com.fr.analysis.cloud;

import com.fr.general.data.DataModel;

import java.io.Serializable;

/**
 * Task names must be unique among export tasks; CloudAnalysisManager skips a duplicate with a
 * warning.
 */
public interface AnalysisExportTask extends Serializable {

    /**
     * 需要导出的任务名称
     */
    String getName();

    /**
     * 获取每次上传单条报表记录的最大限制
     *
     * @return 最大限制
     */
    int getMaxLine();

    /**
     * 导出所有数据
     *
     * @return 导出结果
     */
    DataModel export();

    /**
     * 导出指定时间内的日志
     *
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 导出结果
     */
    Object export(long startTime, long endTime);
}
