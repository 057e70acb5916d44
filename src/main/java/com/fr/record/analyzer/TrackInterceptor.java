/*
 * Intercepts @Track methods and submits their results to MetricRegistry.
 */
package com.fr.record.analyzer;

import com.fr.intelli.record.MetricRegistry;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.net.bytebuddy.implementation.bind.annotation.RuntimeType;
import com.fr.third.net.bytebuddy.implementation.bind.annotation.SuperCall;

import java.util.List;
import java.util.concurrent.Callable;

public class TrackInterceptor {
    @RuntimeType
    public static Object intercept(@SuperCall Callable<?> callable) throws Exception {
        // If the call throws, the exception propagates and nothing is submitted.
        Object rtn = callable.call();
        if (rtn != null) {
            // Only a non-null result whose class carries @Entity, or any List, is submitted. The
            // result is returned unchanged either way.
            if (rtn.getClass().getAnnotation(Entity.class) != null || rtn instanceof List) {
                MetricRegistry.getMetric().submit(rtn);
            }
        }
        return rtn;
    }
}
