/*
 * Wraps an object in a JDK dynamic proxy whose handler reuses a method's result for repeated calls
 * inside the given interval.
 */
package com.fr.performance.cache;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class CacheResultProxyFactory {
    /**
     * 将目标对象转换为带缓存处理的代理对象
     * @param target 需要加缓存的对象
     * @param intervalMsec 刷新方法调用结果的毫秒间隔，对应时间之内目标对象的相同方法返回缓存中的执行结果
     * @param cacheWithParam 是否为含参方法加缓存
     * @return 代理对象
     */
    public static Object getProxy(Object target, long intervalMsec, boolean cacheWithParam) {
        // A null target or a non-positive interval gets the target back unwrapped, so callers must
        // not assume they hold a proxy.
        if (target == null || intervalMsec <= 0) {
            return target;
        }

        Class clazz = target.getClass();

        // The proxy implements only interfaces, so it must be cast to one of them, not to the
        // target's class.
        return Proxy.newProxyInstance(clazz.getClassLoader(), getInterfaces(clazz), new CacheResultInvocationHandler(target, intervalMsec, cacheWithParam));
    }

    /**
     * 将目标对象转换为带缓存处理的代理对象
     * @param target 需要加缓存的对象
     * @param intervalMsec 刷新方法调用结果的毫秒间隔，对应时间之内目标对象的相同方法返回缓存中的执行结果
     * @return 代理对象
     */
    public static Object getProxy(Object target, long intervalMsec) {
        // Without caching by parameters, calls that pass arguments go straight to the target.
        return getProxy(target, intervalMsec, false);
    }

    private static Class[] getInterfaces(Class clazz) {
        Set<Class> interfaces = new HashSet<Class>();

        // Walks up to Object, collecting each class's directly declared interfaces; the set drops
        // repeats, which Proxy would reject.
        while (!Object.class.equals(clazz)) {
            interfaces.addAll(Arrays.asList(clazz.getInterfaces()));

            clazz = clazz.getSuperclass();
        }

        return interfaces.toArray(new Class[interfaces.size()]);
    }
}
