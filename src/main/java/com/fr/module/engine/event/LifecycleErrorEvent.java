/*
 * Event type that carries a FineLifecycleFatalError; ParallelStrategy fires SELF when a task on
 * its pool ends with such an error.
 */
package com.fr.module.engine.event;

import com.fr.event.Event;
import com.fr.stable.lifecycle.FineLifecycleFatalError;

public enum LifecycleErrorEvent implements Event<FineLifecycleFatalError> {
    /**
     * 在本身需要异步执行时，例如子模块和父模块同级时。使用本事件将异常交付给全局。
     */
    SELF;
}
