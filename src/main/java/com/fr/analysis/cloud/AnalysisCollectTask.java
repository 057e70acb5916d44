/*
 * Defines a serializable scheduled collection job: a name, a cron schedule, a multi-node flag and
 * the collect action.
 */
package com.fr.analysis.cloud;

import java.io.Serializable;

public interface AnalysisCollectTask extends Serializable {

    /**
     * 任务名称
     */
    String getName();

    /**
     * cron表达式
     */
    String getCron();

    /**
     * 是否为多节点生成的数据
     */
    boolean isMultiNodeTask();

    /**
     * 采集数据
     */
    void collect();
}
