package com.fr.store;

/**
 * 有无存储感知
 */
public interface StorageAware {

    /**
     * 通知设置储存信息
     *
     * @param store 储存
     */
    void setStorage(Store store);
}
