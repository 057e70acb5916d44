/*
 * A provider that builds its argument list once through createArgs and returns that same list on
 * later getArgs calls.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.StableKeyArgsProvider;
import com.fr.stable.fun.mark.API;

import java.util.List;

/**
 * 当有稳定的自带key模板替换时,需要继承该类,使用createArgs创建替换
 *
 * @param <T>对象为一般为String,或者实现了toString方法的一些特殊对象
 */
@API(level = 1)
public abstract class AbstractStableKeyArgsProvider<T> extends AbstractProvider implements StableKeyArgsProvider<T> {
    /**
     * This field stays null until the first getArgs call fills it.
     */
    private List<T> cache;

    @Override
    public int currentAPILevel() {
        return 1;
    }


    @Override
    public final List<T> getArgs() {
        // If createArgs returns null, the cache stays null and createArgs runs again on the next
        // call.
        if (cache == null) {
            cache = createArgs();
        }
        return cache;
    }

    /**
     * 获取对应的args的内容
     *
     * @return args的内容
     */
    protected abstract List<T> createArgs();
}
