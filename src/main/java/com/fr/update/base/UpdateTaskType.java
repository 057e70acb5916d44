/*
 * Task categories are told apart only by the string key that getKey returns.
 */
package com.fr.update.base;

/**
 * 升级任务分类
 */
public interface UpdateTaskType {

    String getKey();

}
