/*
 * Base for RequestParameterHandler implementations with API level 1 and layer index -1.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.fun.mark.API;

import javax.servlet.http.HttpServletRequest;

/**
 * 扩展点:需要获取HTTP请求中的参数的值，指定是什么类型参数
 *
 */
@API(level = 1)
public abstract class AbstractRequestParameterHandler implements RequestParameterHandler {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    /**
     * Returns null for any request and key without reading any headers; a subclass overrides this
     * to look up the key.
     */
    @Override
    public Object getParameterFromHeader(HttpServletRequest req, String key) {
        return null;
    }
}
