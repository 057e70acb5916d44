/*
 * Singleton that turns configuration change notices into cache invalidation and listener events.
 * validateConfig first offers resident cache events to interested ResidentCacheListeners. It then
 * invalidates every Conf field of each changed configuration instance, and only after all classes
 * are invalidated fires one RPC_NOTIFY event per class. Listeners and callbacks are registered
 * with EventDispatcher on RPC_NOTIFY and CHANGES, and fireCallBack publishes a CHANGES event
 * carrying the class and its changed-key map.
 */
package com.fr.config.holder;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.TransactionEvent;
import com.fr.config.ValidateConfigProvider;
import com.fr.config.utils.ResidentCacheUtils;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.collections.combination.Pair;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValidateConfigManger implements ValidateConfigProvider {

    private ValidateConfigManger() {
    }

    /**
     * Returns the single instance, which is created when InstanceHolder is first loaded.
     */
    public static ValidateConfigManger getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Wraps the listener so that change runs only for RPC_NOTIFY events whose configuration class
     * it accepts.
     */
    @Override
    public void registerListener(final ConfigChangeListener listener) {
        EventDispatcher.listen(TransactionEvent.RPC_NOTIFY, new Listener<Class<? extends Configuration>>() {
            @Override
            public void on(Event event, Class<? extends Configuration> param) {
                if (listener.accept(param)) {
                    listener.change();
                }
            }
        });
    }

    /**
     * Registers the listener for every RPC_NOTIFY event with no accept filter; passing the same
     * object to unRegisterListener removes it.
     */
    @Override
    public void registerListener(Listener listener) {
        EventDispatcher.listen(TransactionEvent.RPC_NOTIFY, listener);
    }

    @Override
    public void unRegisterListener(Listener listener) {
        EventDispatcher.stopListen(listener);
    }

    /**
     * Filters CHANGES events by the pair's class and passes the changed-key map to the callback.
     */
    @Override
    public void registerCallBack(final ConfigCallBack callBack) {
        EventDispatcher.listen(TransactionEvent.CHANGES, new Listener<Pair<Class<? extends Configuration>, Map<CheckedKey, Object>>>() {
            @Override
            public void on(Event event, Pair<Class<? extends Configuration>, Map<CheckedKey, Object>> param) {
                if (callBack.accept(param.getFirst())) {
                    callBack.change(param.getSecond());
                }
            }
        });
    }

    @Override
    public void validateConfig(Set<Class<? extends Configuration>> configs, List<ResidentCacheEvent> residentCacheEvents) {
        fireResidentCacheListener(residentCacheEvents);
        // Invalidating every class before firing any listener means each listener sees the whole
        // batch already invalidated. A null set handles only the resident events.
        if (configs != null) {
            for (Class<? extends Configuration> config : configs) {
                validateConfig(config);
            }
            for (Class<? extends Configuration> config : configs) {
                fireListener(config);
            }
        }
    }

    /**
     * 使缓存失效
     *
     * @param configurationClass configurationClass
     */
    @Override
    public void validateConfig(Class<? extends Configuration> configurationClass) {
        // Returns quietly when no instance is registered for the class.
        Configuration config = ConfigContext.getConfigInstance(configurationClass);
        if (config == null) {
            return;
        }
        Class clazz = config.getClass();
        FineLoggerFactory.getLogger().info("cache invalidate " + clazz.getName());
        // Walks the declared fields of the instance's class and every superclass up to Object,
        // making private fields readable, and invalidates each field value that is a Conf; fields
        // that cannot be read are skipped.
        while (clazz != Object.class) {
            Field[] declaredFields = clazz.getDeclaredFields();
            for (Field field : declaredFields) {
                field.setAccessible(true);
                Object confHolder;
                try {
                    confHolder = field.get(config);
                } catch (IllegalAccessException e) {
                    continue;
                }
                if (confHolder != null && confHolder instanceof Conf) {
                    ((Conf) confHolder).invalidateCache();
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    private void fireListener(Class<? extends Configuration> configurationClass) {
        EventDispatcher.fire(TransactionEvent.RPC_NOTIFY, configurationClass);
    }


    @Override
    public void fireCallBack(Class<? extends Configuration> configClass, Map<CheckedKey, Object> keyObjectMap) {
        // Packs the class and map into the Pair form that registerCallBack's listeners unpack.
        EventDispatcher.fire(TransactionEvent.CHANGES, new Pair(configClass, keyObjectMap));
    }

    private void fireResidentCacheListener(List<ResidentCacheEvent> residentCacheEvents) {
        // A null or empty list fires nothing; otherwise each event, in list order, is offered to
        // every registered resident listener whose interestIn accepts the event's prefix.
        if (residentCacheEvents == null || residentCacheEvents.isEmpty()) {
            return;
        }
        List<ResidentCacheListener> listeners = ResidentCacheUtils.getListeners();
        for (ResidentCacheEvent event : residentCacheEvents) {
            for (ResidentCacheListener listener : listeners) {
                if (listener.interestIn(event.getPrefix())) {
                    listener.on(event);
                }
            }
        }
    }

    /**
     * Holder idiom: the instance is created once, when getInstance first touches this class, and
     * class initialization makes that creation thread-safe.
     */
    private static final class InstanceHolder {
        final static ValidateConfigManger instance = new ValidateConfigManger();
    }

}
