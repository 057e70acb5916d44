/*
 * Gives out the shared EmptyInfo singleton for every kind of performance info. Each create method
 * returns that same stateless object, so anything recorded through any of them is thrown away.
 */
package com.fr.performance.info;

public class EmptyInfoFactory implements IPerformanceInfoFactory {
    private static EmptyInfoFactory ourInstance = new EmptyInfoFactory();

    public static EmptyInfoFactory getInstance() {
        return ourInstance;
    }

    private EmptyInfoFactory() {
    }

    @Override
    public IExportInfo createExportInfo() {
        // No new object is built; export, report, submit and runtime callers all get one shared
        // instance.
        return EmptyInfo.getInstance();
    }

    @Override
    public IReportPerformanceInfo createReportInfo() {
        return EmptyInfo.getInstance();
    }

    @Override
    public ISubmitInfo createSubmitInfo() {
        return EmptyInfo.getInstance();
    }

    @Override
    public IRuntimeInfo createRuntimeInfo() {
        return EmptyInfo.getInstance();
    }
}
