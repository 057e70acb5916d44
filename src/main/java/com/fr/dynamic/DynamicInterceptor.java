/*
 * Runs in place of every method rewritten by DynamicAgent. It resolves a key for the call and
 * looks up the accessor. If one exists, it wraps the original call with before, replace, exception
 * and after hooks; with no accessor it simply invokes the original. Hook failures are logged and
 * do not change the outcome, except in replaceExecute, whose exceptions propagate.
 */
package com.fr.dynamic;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.fun.DynamicAccessor;
import com.fr.third.net.bytebuddy.implementation.bind.annotation.AllArguments;
import com.fr.third.net.bytebuddy.implementation.bind.annotation.Origin;
import com.fr.third.net.bytebuddy.implementation.bind.annotation.RuntimeType;
import com.fr.third.net.bytebuddy.implementation.bind.annotation.SuperCall;
import com.fr.third.net.bytebuddy.implementation.bind.annotation.This;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

public class DynamicInterceptor {
    
    @RuntimeType
    public static Object intercept(
            // 获取主调对象
            @This(optional = true) Object invoker,
            // 目标方法
            @Origin Method method,
            // 目标方法，需要通过call()触发目标方法执行
            @SuperCall Callable<?> callable,
            // 传参数列表
            @AllArguments Object[] args) throws Exception {
        // invoker is null for static methods, since @This is optional.
        String key = DynamicAccessorKeyProviderManager.INSTANCE.getKey(invoker, method);
        DynamicAccessor accessor = DynamicAccessorManager.INSTANCE.getAccessor(key);

        if (accessor != null) {
            try {
                // 执行前埋点
                accessor.beforeExecute(invoker, method, args);
            } catch (Throwable cause) {
                FineLoggerFactory.getLogger().error(cause.getMessage(), cause);
            }

            Object result;
            // When replace returns true, replaceExecute runs and the original method is never
            // called; exceptions from replaceExecute are not caught here.
            if (accessor.replace(invoker, method, args)) {
                // 替换执行逻辑
                result = accessor.replaceExecute(invoker, method, args);
            } else {
                try {
                    // 执行目标方法
                    result = callable.call();
                } catch (Exception e) {
                    // The exception callback cannot swallow the error, because the original
                    // exception is rethrown after it runs.
                    try {
                        // 目标方法异常回调，之后异常继续抛出
                        accessor.exception(invoker, method, args, e);
                    } catch (Throwable cause) {
                        FineLoggerFactory.getLogger().error(cause.getMessage(), cause);
                    }
                    throw e;
                }
            }

            Object replaced;
            try {
                // 执行后埋点
                replaced = accessor.afterExecute(invoker, method, args, result);
            } catch (Throwable cause) {
                FineLoggerFactory.getLogger().error(cause.getMessage(), cause);
                // A failing after hook leaves the original result in place.
                return result;
            }

            // A null from afterExecute means the original result is kept, so the after hook cannot
            // make the method return null. Any other object that differs by reference replaces the
            // result.
            if (replaced != null && replaced != result) {
                // 替换返回值
                return replaced;
            }

            return result;
        }

        return callable.call();
    }
}
