package com.fr.store;

import com.fr.log.FineLoggerFactory;
import com.fr.store.impl.StandardStateHubService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 状态服务管理
 * Hands out one state service per name. All services share the store and lock set here; when a
 * new store or lock is set, {@link #reset()} passes it on to every service handed out so far.
 */
public class StateHubManager {

    private static final Map<String, StateHubService> SERVICES = new ConcurrentHashMap<String, StateHubService>();

    private static volatile Store storage;

    private static volatile Lock lock;

    private StateHubManager() {

    }

    /**
     * 申请一个状态服务，同名的服务只有一个
     *
     * @param serviceName 服务名，即表名
     * @return 状态服务
     */
    public static StateHubService applyForService(String serviceName) {
        // Lock-free fast path. The second get inside the lock keeps two threads from each creating
        // a service under the same name.
        StateHubService service = SERVICES.get(serviceName);
        if (service != null) {
            return service;
        }
        synchronized (SERVICES) {
            service = SERVICES.get(serviceName);
            if (service == null) {
                service = new StandardStateHubService();
                service.setServiceName(serviceName);
                // Store and lock are applied before the put, so a caller on the fast path never
                // gets a service missing the ones already set.
                apply(service);
                SERVICES.put(serviceName, service);
            }
        }
        return service;
    }

    /**
     * @return 存储和锁都已设置时为true
     */
    public static boolean isReady() {
        return storage != null && lock != null;
    }

    public static void setStorage(Store store) {
        // 清理被替换的存储，防止垃圾线程的产生
        if (storage instanceof CleanCapable) {
            ((CleanCapable) storage).clean();
        }
        // There is no identity check, so setting the same instance again cleans it too before
        // keeping it.
        StateHubManager.storage = store;
    }

    public static void setLock(Lock lock) {
        StateHubManager.lock = lock;
    }

    /**
     * 把当前的存储和锁设置到所有已申请的服务, then refreshes the store: a Redis store builds its
     * connection pool there.
     */
    public static void reset() {
        synchronized (SERVICES) {
            for (StateHubService service : SERVICES.values()) {
                try {
                    apply(service);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
        // after the loop: setting a service's store cleans its old one, which may be the pool the
        // new store shares
        Store currentStore = storage;
        if (currentStore != null) {
            currentStore.refresh();
        }
    }

    private static void apply(StateHubService service) {
        // Each field is read once into a local, so a concurrent setStorage or setLock cannot
        // change it between the null check and the call.
        Store currentStore = storage;
        Lock currentLock = lock;
        if (currentStore != null) {
            service.setStorage(currentStore);
        }
        if (currentLock != null) {
            service.setLock(currentLock);
        }
    }
}
