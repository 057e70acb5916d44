/*
 * Hook interface that is bound to privileged calls by matching a keyword. Around each intercepted
 * method it is called before execution, can take over the return value (replace decides whether
 * to, replaceExecute produces it), is told of exceptions, and is called after execution with the
 * result. Each hook has a deprecated form without the target object and a current form that also
 * receives it. key gives the unique identifier, and ByteBuddy matchers on the class and on its
 * methods pick what is intercepted.
 */
package com.fr.stable.fun;

import com.fr.common.annotations.Negative;
import com.fr.stable.fun.mark.Mutable;
import com.fr.third.net.bytebuddy.description.method.MethodDescription;
import com.fr.third.net.bytebuddy.description.type.TypeDescription;
import com.fr.third.net.bytebuddy.matcher.ElementMatcher;

import java.lang.reflect.Method;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 动态代理接口.
 *
 * 界面设计器中安全管理提供了通过匹配关键字绑定特权接口的方法,其中绑定的特权接口如果是本接口的实现类,那么匹配关键字
 * 成功后那么key对应的xml中可以配置[py表达式类型/js表达式类型]的value值,分别对应对java代理接口中定义的四个方法进行操作,以便后台进行业务逻辑的判断.
 *
 * beforeExecute --- 执行指定方法前 --- py的value:proxy.beforeExecute(method,args)
 * replace --- 前后端是否协商方法返回结果 --- py的value:proxy.replace(method,args)
 * replaceExecute --- 前后端协同处理方法返回结果 --- py的value:proxy.replaceExecute(method,args)
 * afterExecute --- 执行指定方法后 --- py的value:proxy.replaceExecute(method,args)
 */@Negative( until = "2020-09-01")
public interface DynamicAccessor extends Mutable {

    /**
     * 接口标识
     */
    String MARK_STRING = "DynamicRecorder";
    /**
     * API level of this hook interface.
     */
    int CURRENT_LEVEL = 1;

    /**
     * 方法执行前
     *
     * @param method : java反射获取到的Method对象
     * @param args:method的入参列表
     */
    @Deprecated
    void beforeExecute(Method method, Object[] args);

    /**
     * Same as the deprecated beforeExecute, with the invoked object added; target may be null.
     */
    void beforeExecute(@Nullable Object target, Method method, Object[] args);

    /**
     * 是否协同前后端方法的返回对象
     *
     * @param method : java反射获取到的Method对象
     * @param args:method的入参列表
     * @return:true 则支持协同
     */
    @Deprecated
    boolean replace(Method method, Object[] args);

    /**
     * Returning true asks for the method's result to come from replaceExecute.
     */
    boolean replace(@Nullable Object target, Method method, Object[] args);

    /**
     * 协同前后端方法的返回对象
     *
     * @param method : java反射获取到的Method对象
     * @param args:method的入参列表
     * @return : method的返回值
     */
    @Deprecated
    Object replaceExecute(Method method, Object[] args) throws Exception;

    /**
     * Returns the value to use as the method's result; any exception it throws propagates to the
     * caller.
     */
    Object replaceExecute(@Nullable Object target, Method method, Object[] args) throws Exception;

    /**
     * Called when the intercepted method throws; this form lacks the target object.
     */
    @Deprecated
    void exception(Method method, Object[] args, Exception ex);

    /**
     * Exception hook with the invoked object, which may be null.
     */
    void exception(@Nullable Object target, Method method, Object[] args, Exception ex);

    /**
     * 方法执行后
     *
     * @param method : java反射获取到的Method对象
     * @param args:method的入参列表
     * @param result method的返回值
     * @return method的返回值
     */
    @Deprecated
    Object afterExecute(Method method, Object[] args, Object result);

    /**
     * Receives the method's result and returns the value handed back, so an implementation can
     * pass result through or substitute another.
     */
    Object afterExecute(@Nullable Object target, Method method, Object[] args, Object result);

    /**
     * 返回匹配的关键字
     *
     * @return
     */
    @Deprecated
    @NotNull
    String target();

    /**
     * 唯一标识
     */
    @NotNull
    String key();

    /**
     * 需要配置的方法,
     */
    @Deprecated
    @NotNull
    ElementMatcher.Junction[] methods();

    /**
     * Method matchers, each a ByteBuddy junction over method descriptions; used together with
     * targetClassMatcher.
     */
    @NotNull
    List<ElementMatcher.Junction<? super MethodDescription>> targetMethodMatchers();

    /**
     * Selects the classes whose methods are checked against targetMethodMatchers.
     */
    @NotNull
    ElementMatcher<? super TypeDescription> targetClassMatcher();
}
