/*
 * Base PerformanceRecorder in which every callback is a no-op except setWorkBookName, which stores
 * its argument. Subclasses override only the callbacks whose data they want. The class is not
 * declared abstract, so it can also be created directly as a recorder that ignores everything it
 * is given.
 */
package com.fr.performance.recorder;

import com.fr.performance.info.IExportInfo;
import com.fr.performance.info.ISubmitInfo;

import java.util.Map;

public class AbstractPerformanceRecorder implements PerformanceRecorder {

    /**
     * Holds the most recent name passed to setWorkBookName. It is null until the first call, and
     * each later call overwrites it.
     */
    private String cptPath;


    /**
     * The named and unnamed overloads, such as recordTransferTime(String, long) and
     * recordTransferTime(long), both do nothing here. A subclass must override each one it needs.
     */
    @Override
    public void recordTransferTime(String name, long time) {

    }

    @Override
    public void recordBuildDataTime(String name, long time) {

    }

    @Override
    public void recordCellCalculateTime(String name, long time) {

    }

    @Override
    public void recordCalculateTime(long time) {

    }

    @Override
    public void addCellFilterTime(String name, long time) {

    }

    @Override
    public void addCellCustomDisplayTime(String name, long time) {

    }

    @Override
    public void setWorkBookName(String name) {
        // This is the only state change in the class, and the name is stored exactly as given,
        // null included.
        this.cptPath = name;
    }

    @Override
    public void recordDataModelRowCount(String name, int count) {

    }

    @Override
    public void recordDataModelColCount(String name, int count) {

    }

    @Override
    public void recordSqlExecuteTime(String name, long time) {

    }

    /**
     * Nothing is flushed or closed, so calling this zero times or many times has the same effect.
     */
    @Override
    public void completeRecorder() {

    }

    @Override
    public void recordParameterMap(Map parameterMap) {

    }

    @Override
    public void recordSQLFun(String name, long time) {

    }

    @Override
    public void recordToImageFun(String name, long time, boolean cache) {

    }

    @Override
    public void recordReportFromCache() {

    }

    /**
     * The begin and end data-source hooks keep no pairing state, so an end without a begin, or a
     * repeated begin, has no effect.
     */
    @Override
    public void endDataSourceRecord(String name) {

    }

    @Override
    public void recordBuildDataTime(long time) {

    }

    @Override
    public void recordSqlExecuteTime(long time) {

    }

    @Override
    public void recordTransferTime(long time) {

    }

    @Override
    public void addCellDynamicParameter(String name, long time) {

    }

    @Override
    public void beginDataSourceRecord(String name) {

    }

    @Override
    public void addCellPresentTime(String name, long time) {

    }

    @Override
    public void addCellHighlightTime(String name, long time) {

    }

    @Override
    public void addCellHyperlinkTime(String name, long time) {

    }

    @Override
    public void recordReportMemory(String name, long memory) {

    }

    /**
     * The export or submit info passed in is neither stored nor read.
     */
    @Override
    public void recordExportInfo(IExportInfo exportInfo) {

    }

    @Override
    public void recordSubmitInfo(ISubmitInfo submitInfo) {

    }
}
