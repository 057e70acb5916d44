/*
 * Byte Buddy delegation target that records a FocusPoint each time a method carrying @Focus
 * returns normally.
 */
package com.fr.intelli.record;

import com.fr.third.net.bytebuddy.implementation.bind.annotation.Origin;
import com.fr.third.net.bytebuddy.implementation.bind.annotation.RuntimeType;
import com.fr.third.net.bytebuddy.implementation.bind.annotation.SuperCall;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

public class FocusInterceptor {
    private final static String FOCUS_POINT_ID_PREFIX = "function_";

    @RuntimeType
    public static Object intercept(@Origin Method method, @SuperCall Callable<?> callable) throws Exception {
        // The original method runs first; if it throws, the exception propagates and nothing is
        // recorded.
        Object result = callable.call();
        // A method that returns FocusPolicy.IGNORE suppresses the record.
        if (FocusPolicy.IGNORE == result){
            return result;
        }
        Focus focus = method.getAnnotation(Focus.class);
        // A Focus id of "export" gives the point id "function_export".
        MetricRegistry.getMetric().submit(FocusPoint.create(FOCUS_POINT_ID_PREFIX + focus.id(), focus.text(), focus.source()));
        return result;
    }
}
