package com.fr.plugin.context.hotdeploy;

/**
 * 任务
 * <p>
 * 特点是可恢复(执行,反执行)
 * <p>
 * 插件在运行时注册的需要对自身框架进行操作的任务序列将会被根据相应的
 * 状态执行或反执行,以达到恢复操作的目的
 */
public interface RecoverableTask {

    /**
     * Applies the change this task makes to the framework.
     */
    void execute();

    /**
     * Reverses execute, so the framework returns to its prior state.
     */
    void undo();

}
