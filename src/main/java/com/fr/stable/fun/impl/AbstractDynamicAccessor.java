/*
 * Adapts DynamicAccessor to a simpler subclass contract. Each interception callback drops the
 * intercepted instance and forwards the method, the parameters and, where present, the exception
 * or return value to a same-named overload that the subclass implements. Target selection also
 * comes from subclass hooks: target() names the class and serves both as the key and as an
 * exact-name ByteBuddy type matcher, while methods() supplies the method matchers.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.DynamicAccessor;
import com.fr.stable.fun.mark.API;
import com.fr.third.net.bytebuddy.description.method.MethodDescription;
import com.fr.third.net.bytebuddy.description.type.TypeDescription;
import com.fr.third.net.bytebuddy.matcher.ElementMatcher;
import com.fr.third.net.bytebuddy.matcher.ElementMatchers;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 动态访问器
 * <p>执行顺序： <p>{@link #beforeExecute(Method, Object[])} -> 查看{@link #replace(Method, Object[])}是否执行方法内容
 * 如果执行则执行 <p>{@link #replaceExecute(Method, Object[])} <p>否则执行原有的类和方法并对其进行增强，如果方法执行异常，调用
 * <p>{@link #exception(Method, Object[], Exception)} <p>执行完成之后执行 <p>{@link #afterExecute(Method, Object[], Object)}
 */
@API(level = 1)
public abstract class AbstractDynamicAccessor extends AbstractProvider implements DynamicAccessor {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    /**
     * The possibly null instance is ignored here, so the subclass sees only the method and
     * arguments regardless of which receiver was intercepted.
     */
    @Override
    public void beforeExecute(@Nullable Object instance, Method method, Object[] params) {
        this.beforeExecute(method, params);
    }


    @Override
    public boolean replace(@Nullable Object instance, Method method, Object[] params) {
        return replace(method, params);
    }


    @Override
    public Object replaceExecute(@Nullable Object instance, Method method, Object[] params) throws Exception {
        return replaceExecute(method, params);
    }

    @Override
    public void exception(@Nullable Object instance, Method method, Object[] params, Exception e) {
        exception(method, params, e);
    }

    @Override
    public Object afterExecute(@Nullable Object instance, Method method, Object[] params, Object returnVal) {
        return afterExecute(method, params, returnVal);
    }

    /**
     * Arrays.asList wraps the array from methods() as a fixed-size list backed by that array, so
     * the returned list cannot grow or shrink.
     */
    @Override
    @NotNull
    public List<ElementMatcher.Junction<? super MethodDescription>> targetMethodMatchers() {
        return Arrays.asList(methods());
    }


    @Override
    @NotNull
    public String key() {
        return target();
    }

    @Override
    @NotNull
    public ElementMatcher<? super TypeDescription> targetClassMatcher() {
        // ElementMatchers.named compares against the fully qualified type name, so target() must
        // return a name such as "a.b.Foo" rather than "Foo".
        return ElementMatchers.named(this.target());
    }


}
