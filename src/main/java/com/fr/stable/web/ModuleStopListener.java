package com.fr.stable.web;

/**
 * 监听模块的停止
 */
public interface ModuleStopListener {

    /**
     * 模块停止时
     */
    void onModuleStop();
}
