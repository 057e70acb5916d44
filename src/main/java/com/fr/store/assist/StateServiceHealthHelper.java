/*
 * Holds one process-wide crash flag in an eagerly created singleton; callers set it with setCrash
 * and read it with isCrash, and it is false until first set.
 */
package com.fr.store.assist;

/**
 * 状态服务的健康助手
 *
 */
public class StateServiceHealthHelper {
    private static final StateServiceHealthHelper instance = new StateServiceHealthHelper();

    private boolean crash = false;

    private StateServiceHealthHelper() {
    }

    /**
     * 获取状态服务的健康助手单例
     *
     * @return StateServiceHealthHelper
     */
    public static StateServiceHealthHelper getInstance() {
        return instance;
    }

    public void setCrash(boolean crash) {
        this.crash = crash;
    }

    public boolean isCrash() {
        return crash;
    }
}
