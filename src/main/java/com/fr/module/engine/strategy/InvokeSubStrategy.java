package com.fr.module.engine.strategy;

import com.fr.event.Listener;
import com.fr.event.Null;
import com.fr.module.Activator;
import com.fr.module.Module;

import java.util.List;

/**
 * auto invoke by parent.
 * <p>
 * 启动或者停止子模块策略之间的使用，则并没有严格的要求。例如如下策略。
 * <pre>
 *     module start.
 *     ├── subs start
 * </pre>
 * <pre>
 *     module start
 *     ├── subs start in parallel
 * </pre>
 * <p>
 * 简单模块停止的时候，可以考虑以如下的逆序来停止。
 * <p>
 * module stop.
 * ├── subs stop.
 * <p>
 * 也可以
 * <p>
 * ├── subs stop.
 * module stop.
 * <p>
 * 也可以两者并行的执行。
 */
public interface InvokeSubStrategy {
    /**
     * 启动模块。
     * <p>
     * 但是保证其自身和其子同时或者有序的启动。
     *
     * @param self 自身
     * @param subs 子模块
     */
    void start(Activator self, List<Module> subs);

    /**
     * 停止模块。
     * <p>
     * 可能并没有保证自身和其子类同时或者有序的停止，由具体策略决定。
     *
     * @param self     自身（理论上不能为null）
     * @param subs     子模块
     * @param callback 回调。当自身停止时候。
     */
    void stop(Activator self, List<Module> subs, Listener<Null> callback);

}
