/*
 * Identifies the module that submitted a task by an integer code, and parse maps a code back to
 * its constant.
 */
package com.fr.analysis.cloud;

/**
 * 任务提交方模块
 */
public enum CloudAnalysisModule {
    FR(1),
    BI(2),
    CLOUD_ANALYSIS(4),
    UNDEFINED(-1),
    ;
    private int index;

    CloudAnalysisModule(int index) {
        this.index = index;
    }

    public static CloudAnalysisModule parse(int i) {
        for (CloudAnalysisModule cloudAnalysisModule : values()) {
            if (cloudAnalysisModule.index == i) {
                return cloudAnalysisModule;
            }
        }
        // Unknown codes such as 3 give UNDEFINED, and so does -1.
        return UNDEFINED;
    }

}
