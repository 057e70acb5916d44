package com.fr.analysis.cloud.solid;

import com.fr.third.jodd.datetime.JDateTime;

import java.io.Serializable;

/**
 * Implementations must be Serializable. key() must be unique, because the manager rejects a second
 * task with the same key.
 */
public interface SolidRecordTask<T> extends Serializable {

    /**
     * 定时任务对应的key
     *
     * @return key 定时任务对应的key
     */
    String key();

    /**
     * 定时任务执行的数据
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return value
     */
    T value(JDateTime startTime, JDateTime endTime) throws Exception;

    /**
     * 定时任务的目标
     *
     * @return String
     */
    String target();
}
