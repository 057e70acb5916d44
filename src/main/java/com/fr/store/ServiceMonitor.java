package com.fr.store;

/**
 * 状态服务的监控信息
 */
public interface ServiceMonitor {

    /**
     * @return 服务保存的状态数
     */
    long getStateCount();
}
