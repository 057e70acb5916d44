package com.fr.performance.cache;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Proxy handler that returns the previous result of the same method and arguments if it was made
 * less than intervalMsec ago.
 */
class CacheResultInvocationHandler implements InvocationHandler {
    /**
     * One scheduler shared by all handlers; each handler created with cacheWithParam adds a
     * periodic task that holds the handler only weakly and ends once the handler is collected.
     */
    private static ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors() + 1);

    /**
     * Marker stored in place of a null result, so a cached null is told apart from a missing
     * entry.
     */
    private static final Object NULL = new Object();
    private final Object lock = new Object();
    private final Object oriObj;
    private final long intervalMsec;
    private final boolean cacheWithParam;
    private final Map<CacheKey, Object> resultCache = new HashMap<CacheKey, Object>();
    private final Map<CacheKey, Long> timeMap = new HashMap<CacheKey, Long>();

    public CacheResultInvocationHandler(Object oriObj, long intervalMsec, boolean cacheWithParam) {
        this.oriObj = oriObj;
        this.intervalMsec = intervalMsec;
        this.cacheWithParam = cacheWithParam;

        if (cacheWithParam) {
            executor.scheduleAtFixedRate(new ClearTask(this), this.intervalMsec * 5, this.intervalMsec * 5, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            // Without cacheWithParam, calls with arguments bypass the cache entirely; only no-arg
            // calls are cached.
            if (!cacheWithParam && args != null && args.length != 0) {
                return method.invoke(oriObj, args);
            }

            CacheKey key = new CacheKey(method, args);
            Object result = getResult(key, method, args);

            return result;
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    /*
    优先使用缓存，缓存不存在时调用实际方法重新获取结果值
     */
    private Object getResult(CacheKey key, Method method, Object[] args) throws InvocationTargetException, IllegalAccessException {
        Object result = null;
        Long now = System.currentTimeMillis();

        // The real call runs outside the lock, so concurrent misses on the same key may each
        // invoke the target.
        synchronized (lock) {
            if (isContinuousCalling(key, now)) {// 间隔时间短，执行缓存
                result = getCacheResult(key);
            }
        }

        // A cached NULL marker is non-null here, so it does not trigger a new call.
        if (result == null) {
            result = getExecuteResult(method, args);
            // Only a fresh result is cached, so a hit keeps the time of the call that made it.
            cache(result, key);
        }

        if (NULL.equals(result)) {
            result = null;
        }

        return result;
    }

    private void clearOvertimeCache() {
        synchronized (lock) {
            Long now = System.currentTimeMillis();
            Iterator<Map.Entry<CacheKey, Long>> it = timeMap.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<CacheKey, Long> entry = it.next();
                CacheKey key = entry.getKey();
                Long value = entry.getValue();

                if (now - value > intervalMsec) {
                    it.remove();
                    resultCache.remove(key);
                }
            }
        }
    }

    private void cache(Object result, CacheKey key) {
        if (result == null) {
            result = NULL;
        }

        synchronized (lock) {
            resultCache.put(key, result);
            timeMap.put(key, System.currentTimeMillis());
        }
    }

    private Object getExecuteResult(Method method, Object[] args) throws InvocationTargetException, IllegalAccessException {
        // An exception from the target comes back wrapped in InvocationTargetException; invoke
        // unwraps it, so the proxy's caller gets the target's own exception.
        return method.invoke(oriObj, args);
    }

    private Object getCacheResult(CacheKey key) {
        return resultCache.get(key);
    }

    private boolean isContinuousCalling(CacheKey key, Long now) {
        Long lastTime = timeMap.get(key);
        if (lastTime != null && now - lastTime < intervalMsec) {
            return true;
        }

        return false;
    }

    /**
     * Periodic clearing of a handler's cache. Static and holding the handler weakly, so the shared
     * executor does not keep the handler, its target and its cache alive.
     */
    private static class ClearTask extends TimerTask {
        private final WeakReference<CacheResultInvocationHandler> handler;

        ClearTask(CacheResultInvocationHandler handler) {
            this.handler = new WeakReference<CacheResultInvocationHandler>(handler);
        }

        @Override
        public void run() {
            CacheResultInvocationHandler h = handler.get();
            if (h == null) {
                // An exception suppresses the later runs of a periodic task on the executor.
                throw new IllegalStateException("Cache handler collected, clearing ends.");
            }
            h.clearOvertimeCache();
        }
    }

    /**
     * Key built from the method and a copy of the argument list; arguments are compared with
     * equals().
     */
    private static class CacheKey {
        private Method method;
        private List<Object> args = new ArrayList<Object>();

        public CacheKey(Method method, Object[] args) {
            if (method == null) {
                throw new RuntimeException("Empty invoking method.");
            }

            this.method = method;
            if (args != null) {
                Collections.addAll(this.args, args);
            }
        }

        @Override
        public boolean equals(Object other) {
            if (other == null) {
                return false;
            }

            if (!CacheKey.class.equals(other.getClass())) {
                return false;
            }

            CacheKey key = (CacheKey) other;
            if (!method.equals(key.method)) {
                return false;
            }

            if (args.size() != key.args.size()) {
                return false;
            }

            for (int i = 0; i < args.size(); i++) {
                if (!Objects.equals(args.get(i), key.args.get(i))) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Hash uses only the method, so calls with different arguments to the same method
            // share a bucket; this stays consistent with equals.
            return method.hashCode();
        }
    }
}
