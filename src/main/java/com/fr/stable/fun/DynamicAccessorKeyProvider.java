package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 判断当前拦截插件绑定了哪一个接口
 */
public interface DynamicAccessorKeyProvider extends Mutable {
    /**
     * Plugin mark and API level for the key provider.
     */
    String MARK_STRING = "DynamicAccessorKeyProvider";

    int CURRENT_LEVEL = 1;

    /**
     * 判断当前拦截方法list中的某一个方法匹配上使用该target和method
     * @param target obj
     * @param method method
     * @return
     */
    boolean accept(@Nullable Object target, @NotNull Method method);

    /**
     * 如果上面的方法返回true，则该方法返回的String则作为keyValue
     * @param target obj
     * @param method method
     * @return
     */
    String getKey(@Nullable Object target, @NotNull Method method);
}
