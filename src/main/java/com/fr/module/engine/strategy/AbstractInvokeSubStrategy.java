/*
 * Base class for the start and stop strategies. start wraps a subclass's doStart between the
 * activator's beforeAllStart and afterAllStart hooks and decides which errors escape. stopSelf,
 * startSub and stopSub give subclasses shared handling for stopping the module itself and for
 * starting or stopping one child.
 */
package com.fr.module.engine.strategy;

import com.fr.event.Listener;
import com.fr.event.Null;
import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.Module;
import com.fr.module.ModuleAttribute;
import com.fr.stable.lifecycle.FineLifecycleFatalError;

import java.util.List;

/**
 * 模板方法模式，固定需要实现的方法。
 */
abstract class AbstractInvokeSubStrategy implements InvokeSubStrategy {

    @Override
    public void start(Activator self, List<Module> subs) {
        self.beforeAllStart();
        try {
            doStart(self, subs);
        } catch (FineLifecycleFatalError e) {
            FineLoggerFactory.getLogger().error(e, "Module {} start exception.", self.getModule().getName());
            throw e;
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e, "Module {} start exception, detail: {}", self.getModule().getName(), e.getMessage());
        } finally {
            // afterAllStart runs on every path, including when a fatal error is rethrown.
            self.afterAllStart();
        }
    }

    /**
     * 真正的模块父子顺序的启动。
     *
     * @param self 自身
     * @param subs 子模块
     */
    public void doStart(Activator self, List<Module> subs) {

    }

    /**
     * 停止本身模块
     *
     * @param self     本身
     * @param callback 停止后执行的回调
     */
    void stopSelf(Activator self, Listener<Null> callback) {
        try {
            self.stop();
        } catch (Throwable e) {
            // Stop failures are logged at info level and never propagate.
            FineLoggerFactory.getLogger().info("Module {} stop exception, detail: {}", self.getModule().getName(), e.getMessage());
        } finally {
            // The callback runs even when stop threw, and gets null for both arguments.
            if (callback != null) {
                callback.on(null, null);
            }
        }
    }

    /**
     * 启动子模块
     */
    void startSub(Module sub) {
        if (sub == null) {
            // 没有子模块就不执行了
            return;
        }

        // Only children whose AutoInvokeByParent attribute is "true", in any letter case, are
        // started here; all others are skipped.
        if ("true".equalsIgnoreCase(sub.getAttribute(ModuleAttribute.AutoInvokeByParent))) {
            // 需要交给父模块处理
            sub.start();
        }
    }

    /**
     * 停止子模块
     */
    void stopSub(Module sub) {
        if (sub == null) {
            // 没有子模块就不执行了
            return;
        }

        // Same rule as startSub: a child without AutoInvokeByParent set to "true" is not stopped
        // by its parent.
        if ("true".equalsIgnoreCase(sub.getAttribute(ModuleAttribute.AutoInvokeByParent))) {
            // 需要交给父模块处理
            sub.stop();
        }
    }
}
