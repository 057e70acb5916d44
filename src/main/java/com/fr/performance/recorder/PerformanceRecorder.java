/*
 * Receives figures while a report is built: SQL execution and transfer, data building, cell
 * calculation and the presentation steps, SQL and image functions, the parameter map, row and
 * column counts, and export and submit records. The interface itself imposes no call order between
 * these methods.
 */
package com.fr.performance.recorder;

import com.fr.performance.info.IExportInfo;
import com.fr.performance.info.ISubmitInfo;

import java.util.Map;

/**
 * 性能记录器: 记录一次报表计算中数据集、单元格、函数的耗时与内存
 */
public interface PerformanceRecorder {

    void recordTransferTime(String name, long time);

    void recordBuildDataTime(String name, long time);

    void recordCellCalculateTime(String name, long time);

    void recordCalculateTime(long time);

    void addCellFilterTime(String name, long time);

    void addCellCustomDisplayTime(String name, long time);

    void setWorkBookName(String name);

    void recordDataModelRowCount(String name, int count);

    void recordDataModelColCount(String name, int count);

    void recordSqlExecuteTime(String name, long time);

    /**
     * Marks the end of recording for the current report.
     */
    void completeRecorder();

    /**
     * Takes a raw Map, so key and value types are not checked at compile time.
     */
    void recordParameterMap(Map parameterMap);

    void recordSQLFun(String name, long time);

    void recordToImageFun(String name, long time, boolean cache);

    void recordReportFromCache();

    void endDataSourceRecord(String name);

    /**
     * The name-less overloads of build, SQL execute and transfer time sit beside the named forms;
     * their signatures do not name a data source.
     */
    void recordBuildDataTime(long time);

    void recordSqlExecuteTime(long time);

    void recordTransferTime(long time);

    void addCellDynamicParameter(String name, long time);

    /**
     * Takes the data source name that endDataSourceRecord also takes.
     */
    void beginDataSourceRecord(String name);

    void addCellPresentTime(String name, long time);

    void addCellHighlightTime(String name, long time);

    void addCellHyperlinkTime(String name, long time);

    void recordReportMemory(String name, long memory);

    void recordExportInfo(IExportInfo exportInfo);

    void recordSubmitInfo(ISubmitInfo submitInfo);

}
