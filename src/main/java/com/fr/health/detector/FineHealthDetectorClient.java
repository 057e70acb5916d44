package com.fr.health.detector;

import com.fr.cluster.core.FineHealthDetails;

import java.util.List;

/**
 * @Description 健康检测接口
 */
public interface FineHealthDetectorClient {

    /**
     * 循环检测
     */
    void loopHealthDetect();

    /**
     * 停止循环检测
     */
    void stopLoopHealthDetect();

    /**
     * 主动请求检测
     */
    void activeHealthDetect();

    /**
     * 主动修复
     */
    void activeHealthFix();

    /**
     * key
     * @return
     */
    FineHealthDetails.Type key();

    /**
     * 人
     *
     * @return
     */
    HealthClientMan man();

    /**
     * 告警
     * @param title title
     * @param msgList msgList
     */
    void inform(String title, List<String> msgList);
}
