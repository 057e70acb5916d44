package com.fr.stable;

/**
 * 工作环境切换的监听者
 */
public interface EnvChangedListener {

    /**
     * 环境已切换
     */
    void envChanged();
}
