/*
 * A single shared instance forwards each resource-type notice to EventDispatcher under the
 * RESOURCE_UPDATED event, which is the key listeners subscribe to.
 */
package com.fr.stable.bridge.event;

import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.stable.bridge.container.ResourceType;

/**
 * 通知关心资源变化的使用方: 资源容器刷新后发出资源更新事件,
 * 使用方通过 EventDispatcher.listen(StableCustomerRegister.RESOURCE_UPDATED, ...) 监听。
 */
public class StableCustomerRegister {

    /**
     * 资源更新事件, 参数为更新的资源类型
     */
    public static final Event<ResourceType> RESOURCE_UPDATED = new ResourceUpdatedEvent();

    private static final StableCustomerRegister INSTANCE = new StableCustomerRegister();

    public static StableCustomerRegister getInstance() {
        return INSTANCE;
    }

    /**
     * The constructor is private, so getInstance is the only way to reach the object.
     */
    private StableCustomerRegister() {
    }

    /**
     * 通知资源已更新
     *
     * @param resourceType 资源类型
     */
    public void informResourceUpdated(ResourceType resourceType) {
        // The type is passed as the event's argument, and delivery to listeners is left to
        // EventDispatcher.
        EventDispatcher.fire(RESOURCE_UPDATED, resourceType);
    }

    /**
     * The class is private, so only StableCustomerRegister can create it, and RESOURCE_UPDATED
     * holds the one instance made here.
     */
    private static class ResourceUpdatedEvent implements Event<ResourceType> {
        private static final long serialVersionUID = 6046291527013485341L;
    }
}
