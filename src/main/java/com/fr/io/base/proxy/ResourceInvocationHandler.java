/*
 * Wraps a resource repository behind a java.lang.reflect.Proxy handler that takes a cluster file
 * lock around each call. invoke looks up the called method in two static sets built from
 * ResourceRepository. Read methods get a read lock and write methods get a write lock, both made
 * by the LockFactory for the path in the first argument. Any other method goes straight to the
 * delegate without a lock. The delegate is called by reflection, and its own exception is
 * rethrown.
 */
package com.fr.io.base.proxy;

import com.fr.io.lock.ClusterFileLock;
import com.fr.io.lock.LockFactory;
import com.fr.io.repository.ResourceRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * @description 资源访问的代理，通过方法调用进行加锁控制
 **/
public class ResourceInvocationHandler implements InvocationHandler {

    /**
     * Lookups use Method.equals, which compares declaring class, name and parameter types, so only
     * methods as declared on ResourceRepository are locked.
     */
    private static Set<Method> writeMethods = new HashSet<Method>();
    private static Set<Method> readMethods = new HashSet<Method>();

    private Object delegate;
    private LockFactory lockFactory;

    static {
        // One try covers every lookup, so if one getMethod fails, that method and all those after
        // it are left out of the sets, and the failure is only logged.
        try {
            readMethods.add(ResourceRepository.class.getMethod("read", String.class));
            readMethods.add(ResourceRepository.class.getMethod("list", String.class));
            readMethods.add(ResourceRepository.class.getMethod("list", String.class, Filter.class));
            readMethods.add(ResourceRepository.class.getMethod("exist", String.class));
            readMethods.add(ResourceRepository.class.getMethod("isDirectory", String.class));

            writeMethods.add(ResourceRepository.class.getMethod("delete", String.class));
            writeMethods.add(ResourceRepository.class.getMethod("createDirectory", String.class));
            writeMethods.add(ResourceRepository.class.getMethod("copy", String.class, String.class));
            writeMethods.add(ResourceRepository.class.getMethod("write", String.class, InputStream.class));
            writeMethods.add(ResourceRepository.class.getMethod("appendWrite", String.class, InputStream.class));
            writeMethods.add(ResourceRepository.class.getMethod("appendWrite", String.class, byte[].class));
            writeMethods.add(ResourceRepository.class.getMethod("rename", String.class, String.class));
        } catch (NoSuchMethodException e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }
    }

    public ResourceInvocationHandler(Object delegate, LockFactory lockFactory) {
        this.delegate = delegate;
        this.lockFactory = lockFactory;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return invokeWithLock(proxy, method, args);
    }

    /**
     * The lock is released in finally, so it is freed even when the delegate throws. That
     * exception reaches the caller unwrapped, as the delegate threw it.
     */
    private Object invokeWithLock(Object proxy, Method method, Object[] args) throws Throwable {
        ClusterFileLock lock = getLock(method, args);
        if (lock != null) {
            try {
                // lock() sits inside the try, so release() runs even if acquiring the lock throws.
                lock.lock();
                return invokeDelegate(method, args);
            } finally {
                lock.release();
            }
        } else {
            return invokeDelegate(method, args);
        }
    }

    private ClusterFileLock getLock(Method method, Object[] args) {
        if (readMethods.contains(method)) {
            return getReadLock(getResourcePath(method, args));

        } else if (writeMethods.contains(method)) {
            return getWriteLock(getResourcePath(method, args));
        }
        return null;
    }

    private ClusterFileLock getWriteLock(String path) {
        return lockFactory.newWriteLock(path);
    }

    private ClusterFileLock getReadLock(String path) {
        return lockFactory.newReadLock(path);
    }

    private Object invokeDelegate(Method method, Object[] args) throws Throwable {
        try {
            // IllegalAccessException and other reflection failures are not caught here and reach
            // the caller as they are.
            return method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private String getResourcePath(Method method, Object[] args) {
        // Both lock branches call this only for listed methods, and each of those takes its path
        // as a String first argument. For copy and rename that is the source path, so the second
        // path gets no lock.
        return writeMethods.contains(method) || readMethods.contains(method) ? (String) args[0] : null;
    }
}
