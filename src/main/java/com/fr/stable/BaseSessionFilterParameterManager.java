/*
 * Keeps a concurrent set of parameter names. getFilterParameters copies it into a new array on
 * each call, so callers may change the result freely.
 */
package com.fr.stable;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 会话参数中要过滤掉的参数名: 直接请求时这些参数不从请求中取值, 只有跳转过来的请求才保留
 */
public class BaseSessionFilterParameterManager {

    private static final Set<String> FILTER_PARAMETERS = new CopyOnWriteArraySet<String>();

    private BaseSessionFilterParameterManager() {
    }

    /**
     * 要过滤的参数名, 没有时为空数组
     *
     * @return 参数名
     */
    public static String[] getFilterParameters() {
        return FILTER_PARAMETERS.toArray(new String[0]);
    }
}
