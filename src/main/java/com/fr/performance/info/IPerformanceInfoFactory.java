/*
 * Creates the four kinds of performance record, so callers need not know the implementing classes.
 */
package com.fr.performance.info;

/**
 * 性能信息的工厂
 */
public interface IPerformanceInfoFactory {

    IExportInfo createExportInfo();

    IReportPerformanceInfo createReportInfo();

    ISubmitInfo createSubmitInfo();

    IRuntimeInfo createRuntimeInfo();
}
