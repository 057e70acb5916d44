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
        // anonymous class, then come the frames of PluginContexts (one more when called through
        // execute), then the caller.
        new SecurityManager() {
            {
                Class[] classes = getClassContext();
                for (int i = 2; i < classes.length && currentCaller[0] == null; i++) {
                    if (classes[i] != PluginContexts.class) {
                        currentCaller[0] = classes[i];
                    }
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
        currentContext().executeRecoverable(task);
    }

}
