/*
 * Contract for recording module health. Callers update a module type's level, detail and optional
 * priority, read back the current details, stop the recorder, and pass a message code with the
 * latest state to infoFreq.
 */
package com.fr.health.recorder;

import com.fr.cluster.core.FineHealthDetails;

public interface FineHealthRecorder {

    void updateHealthInfo(FineHealthDetails.Type type, FineHealthDetails.Level level, String detail);
    void updateHealthInfo(FineHealthDetails.Type type, FineHealthDetails.Level level, String detail, FineHealthDetails.Priority priority);
    FineHealthDetails[] getHealthDetails();

    /**
     * 停止
     */
    void stop();

    /**
     * 通知接受者模块的异常情况
     *
     * @param messageCode 通知code
     * @param arg         最新的状态
     */
    void infoFreq(String messageCode, FineHealthDetails arg);
}
