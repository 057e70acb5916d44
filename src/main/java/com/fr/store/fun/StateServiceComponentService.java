/*
 * Holds the state service components and switches the running state hub between them.
 * switchTo(type) picks the first component that accepts the type and points the hub's lock and
 * storage, the collections client and the socket store factory at it. If none accepts or every
 * switch fails, it falls back to standalone and marks the service as crashed. initComponent must
 * run before detectors can be built, since it initialises each component and registers its
 * detector with DetectorUtils; stopComponent destroys the components and clears the hub lock and
 * storage.
 */
package com.fr.store.fun;

import com.fr.collections.FineCollections;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.fun.StateServiceComponent;
import com.fr.store.StateHubManager;
import com.fr.store.assist.StateServiceHealthHelper;
import com.fr.store.detector.utils.DetectorUtils;
import com.fr.store.fun.impl.RedisClusterStateServiceComponent;
import com.fr.store.fun.impl.RedisStateServiceComponent;
import com.fr.store.fun.impl.StandaloneStateServiceComponent;
import com.fr.web.socketio.StoreFactoryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class StateServiceComponentService {
    /**
     * Created eagerly when the class loads; the constructor registers the standalone, Redis and
     * Redis cluster components.
     */
    private static StateServiceComponentService instance = new StateServiceComponentService();
    private List<StateServiceComponent> components;
    /**
     * Guards only switchTo(String); registration and the component overload do not take it.
     */
    private final ReentrantLock lock = new ReentrantLock();

    private StateServiceComponentService() {
        init();
    }

    private void init() {
        components = new ArrayList<StateServiceComponent>();
        registerStateServiceComponent(new StandaloneStateServiceComponent());
        registerStateServiceComponent(new RedisStateServiceComponent());
        registerStateServiceComponent(new RedisClusterStateServiceComponent());
    }

    public static StateServiceComponentService getInstance() {
        return instance;
    }

    /**
     * A component whose type is already registered is ignored. An exception thrown by getType is
     * logged, and that one comparison is skipped. The type is checked once without the lock and
     * again while holding it.
     */
    public void registerStateServiceComponent(StateServiceComponent component) {
        for (StateServiceComponent existSSC : components) {
            try {
                if (existSSC.getType().equals(component.getType())) {
                    return;
                }
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e, e.getMessage());
            }
        }
        synchronized (StateServiceComponentService.class) {
            for (StateServiceComponent existSSC : components) {
                try {
                    if (existSSC.getType().equals(component.getType())) {
                        return;
                    }
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error(e, e.getMessage());
                }
            }
        }
        components.add(component);
        FineLoggerFactory.getLogger().info("[StateService] Register memory component type:{}.", component.getType());
    }

    /**
     * Every match is logged, but only the last one found is removed.
     */
    public void unRegisterStateServiceComponent(StateServiceComponent component) {
        StateServiceComponent toRemove = null;
        for (StateServiceComponent existSSC : components) {
            try {
                if (existSSC.getType().equals(component.getType())) {
                    toRemove = existSSC;
                    FineLoggerFactory.getLogger().info("[StateService]  UnRegister memory component type:{}.", component.getType());
                }
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e, e.getMessage());
            }
        }
        if (toRemove != null) {
            components.remove(toRemove);
        }
    }

    /**
     * The lock lets only one switch run at a time. An exception from accept or from switching to
     * one component is logged, and the next component is tried.
     */
    public void switchTo(String type) {
        //同一时刻只能切换一个状态服务
        this.lock.lock();
        try {
            for (StateServiceComponent component : components) {
                try {
                    if (component.accept(type)) {
                        switchTo(component);
                        // A successful switch clears the crash flag.
                        StateServiceHealthHelper.getInstance().setCrash(false);
                        return;
                    }
                } catch (Throwable e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
            // Reached when no component accepted the type or every accepting component failed to
            // switch; the crash flag is then set.
            switchTo(new StandaloneStateServiceComponent());
            StateServiceHealthHelper.getInstance().setCrash(true);
            FineLoggerFactory.getLogger().error("[StateService] Cannot find this state service: {} or fail to switch to it, " +
                    "use standalone state service." +
                    "Attention!!! Standalone state service cannot provide any services, please change state service manually", type);
        } finally {
            this.lock.unlock();
        }
    }


    /**
     * This overload does not take the switch lock. It sets the hub lock and storage before calling
     * reset, then swaps the collections client and the store factory.
     */
    public void switchTo(StateServiceComponent component) {
        StateHubManager.setLock(component.getLock());
        StateHubManager.setStorage(component.getStore());
        StateHubManager.reset();
        FineCollections.getInstance().setFineCollectionClient(component.getCollectionsClient(), component.getCollectionsConfig());
        StoreFactoryProvider.getInstance().setStoreFactory(component.getStoreFactory());
    }


    /**
     * A component whose init or detector registration throws is logged and skipped, and the rest
     * still initialise. Its detector is registered only if init succeeded, because both calls
     * share one try block.
     */
    public void initComponent() {
        for (StateServiceComponent component : components) {
            try {
                component.init();
                DetectorUtils.getInstance().registerDetector(component.getDetector());
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error("[StateService] State service component {} init error.", component.getType());
                FineLoggerFactory.getLogger().error(e, e.getMessage());
            }
        }
    }

    public void stopComponent() {
        for (StateServiceComponent component : components) {
            try {
                component.destroy();
            } catch (Throwable e) {
                FineLoggerFactory.getLogger().error(e, e.getMessage());
            }
        }
        // The hub lock and storage are cleared after every component has been asked to stop, even
        // if some destroy calls failed.
        StateHubManager.setLock(null);
        StateHubManager.setStorage(null);
    }
}
