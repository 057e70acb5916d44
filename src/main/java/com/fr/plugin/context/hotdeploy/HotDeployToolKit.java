package com.fr.plugin.context.hotdeploy;

/**
 * 热部署工具包
 */
public interface HotDeployToolKit extends PluginThreadFactory {

    /**
     * 将指定任务注册到当前插件的上下文中
     * <p>
     * 在此之前会首先执行该task.execute方法,之后再进行注册
     *
     * @param task 任务
     */
    void executeRecoverable(RecoverableTask task);

    /**
     * 延迟执行任务并注册
     * <p>
     * 根据当前的插件模块状态进行决策
     */
    void delayExecuteRecoverable(RecoverableTask task);

}
