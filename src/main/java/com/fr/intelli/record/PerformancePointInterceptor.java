/*
 * Byte Buddy delegation target that times each method carrying @PerformancePoint with wall-clock
 * milliseconds and submits a ConsumePoint to the registered Metric.
 */
package com.fr.intelli.record;

import com.fr.stable.StringUtils;
import com.fr.third.net.bytebuddy.implementation.bind.annotation.AllArguments;
import com.fr.third.net.bytebuddy.implementation.bind.annotation.Origin;
import com.fr.third.net.bytebuddy.implementation.bind.annotation.RuntimeType;
import com.fr.third.net.bytebuddy.implementation.bind.annotation.SuperCall;
import com.fr.third.net.bytebuddy.implementation.bind.annotation.This;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class PerformancePointInterceptor {

    @RuntimeType
    public static Object intercept(@This Object callObject, @Origin Method method, @SuperCall Callable<?> callable, @AllArguments Object[] args) throws Exception {
        long start = System.currentTimeMillis();
        // Exceptions from the original method propagate, so a failed call is never recorded.
        Object result = callable.call();
        PerformancePoint point = method.getAnnotation(PerformancePoint.class);
        String id = point.id();
        long end = System.currentTimeMillis();

        // A start of 1000 and an end of 1040 give consume 40.
        long consume = end - start;
        // A target implementing PerformancePointRecord gets a full point with start and end and
        // may adjust or replace it; whatever recordPoint returns is what gets submitted.
        if (callObject instanceof PerformancePointRecord){
            PerformancePointRecord record = (PerformancePointRecord) callObject;
            // Copying produces a fresh array, so recordPoint cannot reassign slots in the
            // intercepted call's own argument array.
            List<Object> logArgs = new ArrayList<Object>(Arrays.asList(args));
            ConsumePoint consumePoint = ConsumePoint.create(id, start, end, consume, point.source());
            MetricRegistry.getMetric().submit(record.recordPoint(consumePoint, logArgs.toArray()));
        } else {
            // Other targets record only id, duration and source, and only when the id is
            // non-empty.
            if (StringUtils.isNotEmpty(id)){
                MetricRegistry.getMetric().submit(ConsumePoint.create(id, consume, point.source()));
            }
        }
        return result;
    }

}
