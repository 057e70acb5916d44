/*
 * Gathers the measurements of one report calculation: row and column counts per data model,
 * execute and transfer times per data source, per-cell timings for calculation, presentation,
 * filtering, dynamic parameters, custom display, highlighting and hyperlinks, memory per report
 * and per image, and SQL function times. Export and submit records made later for the same report
 * are attached through addExportInfo and addSubmitInfo. The JSON forms let all gathered figures be
 * sent out as one document.
 */
package com.fr.performance.info;

import com.fr.json.JSONString;
import com.fr.json.JSONTransform;

import java.util.Map;

/**
 * 一次报表计算的性能信息: 数据集、单元格的耗时和内存, 及其导出和提交
 */
public interface IReportPerformanceInfo extends JSONTransform, JSONString {

    /**
     * Identifier of this record; the interface offers no setter for it.
     */
    long getId();

    long getCreateTime();

    void setCreateTime(long s);

    String getWorkBookName();

    void setWorkBookName(String s);

    void putParameterString(String s);

    String getParameterString();

    void putDataModelRowCount(String key, int count);

    void putDataModelColCount(String key, int count);

    void putDataSourceExecuteTime(String name, long s);

    void putDataSourceTransferTime(String name, long s);

    void addBuildDataTime(String name, long s);

    void putCellCalculateTime(String name, long s);

    void addCellPresentTime(String name, long s);

    void addCellFilterTime(String name, long s);

    void addCellDynamicParameter(String name, long s);

    void addCellCustomDisplayTime(String name, long s);

    void addCellHighlightTime(String name, long s);

    void addCellHyperlinkTime(String name, long s);

    long getTotalCalculateTime();

    void setCalculateTime(long s);

    void putReportMemory(String name, long s);

    long getReportMemory();

    /**
     * 图片 => 占用的内存
     */
    Map<String, Long> getImageMap();

    /**
     * Two image overloads exist: one takes a time and a cache flag, the other a memory amount.
     */
    void addImageMemory(String key, long time, boolean cache);

    void addImageMemory(String key, long memory);

    /**
     * SQL函数 => 执行时间
     */
    Map<String, Long> getSqlFunExecuteTimes();

    void addSqlFunExecuteTimes(String key, long time);

    long getTotalMemory();

    void addExportInfo(IExportInfo exportInfo);

    void addSubmitInfo(ISubmitInfo submitInfo);
}
