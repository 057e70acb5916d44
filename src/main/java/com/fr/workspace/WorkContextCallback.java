package com.fr.workspace;

/**
 * 切换WorkContext的回调
 */
public interface WorkContextCallback {
    /**
     * 回调
     */
    void done();
}
