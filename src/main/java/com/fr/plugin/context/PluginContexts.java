package com.fr.plugin.context;

import com.fr.common.annotations.Open;
import com.fr.plugin.context.adaptor.RecoverableInnerTask;
import com.fr.plugin.manage.PluginManager;

/**
 * 获取插件上下文信息
 */
@Open
public abstract class PluginContexts {

    /**
     * 获取当前运行线程所在的插件上下文对象
     *
     * @return 上下文
     */
    public static PluginContext currentContext() {

        // 借助SecurityManager的调用栈获取调用者类
        final Class[] currentCaller = {null};
        // Never installed; subclassed only to reach the protected getClassContext. Index 0 is this
        // anonymous class, 1 is PluginContexts, and 2 is the caller.
        new SecurityManager() {
            {
                Class[] classes = getClassContext();
                if (classes.length >= 3) {
                    currentCaller[0] = classes[2];
                }
            }
        };

        // Stays null when no caller is found or its class loader has no plugin context.
        PluginContext context = null;
        if (null != currentCaller[0]) {
            context = PluginManager.getContext(currentCaller[0].getClassLoader());
        }

        return context;

    }

    /**
     * 在当前插件的上下文中执行
     * <p>
     * 插件管理服务出现异常将导致任务无法正常执行
     * </p>
     */
    public static void execute(RecoverableInnerTask task) {
        // Index 0 is the anonymous class, 1 is PluginContexts, and 2 is the caller.
        final Class[] caller = {null};
        new SecurityManager() {
            {
                Class[] classes = getClassContext();
                if (classes.length >= 3) {
                    caller[0] = classes[2];
                }
            }
        };
        PluginContext context = null;
        if (null != caller[0]) {
            context = PluginManager.getContext(caller[0].getClassLoader());
        }
        context.executeRecoverable(task);
    }

}
