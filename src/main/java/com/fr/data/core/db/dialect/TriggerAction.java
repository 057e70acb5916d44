package com.fr.data.core.db.dialect;

/**
 * 通知方言触发器变化时的动作
 */
public enum TriggerAction {
    /**
     * 启用触发器
     */
    ENABLE,
    /**
     * 禁用触发器
     */
    DISABLE
}
