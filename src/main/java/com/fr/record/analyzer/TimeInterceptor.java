/*
 * Times calls to @Metrics methods and logs the elapsed milliseconds.
 */
package com.fr.record.analyzer;

import com.fr.log.FineLoggerFactory;
import com.fr.third.net.bytebuddy.implementation.bind.annotation.Origin;
import com.fr.third.net.bytebuddy.implementation.bind.annotation.RuntimeType;
import com.fr.third.net.bytebuddy.implementation.bind.annotation.SuperCall;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

public class TimeInterceptor {
    @RuntimeType
    public static Object intercept(@Origin Method method, @SuperCall Callable<?> callable) throws Exception {
        long start = System.currentTimeMillis();
        try {
            return callable.call();
        } finally {
            // getAnnotation is non-null here because only @Metrics methods are delegated to this
            // class. For example, a start of 1000 and an end of 1250 logs "took 250 ms". The log
            // is written in finally, so it appears even when the call throws.
            String name = method.getAnnotation(Metrics.class).description();
            if ("".equals(name)) {
                name = method.getDeclaringClass().getName() + "#" + method.getName();
            }
            FineLoggerFactory.getLogger().info("{} took {} ms.", name, System.currentTimeMillis() - start);
        }
    }
}
