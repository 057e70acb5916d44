/*
 * Implements the PC and mobile error callbacks of HandlerMethod by delegating to
 * HandlerMethodHelper: PC requests get the built-in HTML error page, and mobile requests get the
 * JSON error object with status code, message and exception class. The class is abstract, and
 * subclasses can override any of the three callbacks to change that output.
 */
package com.fr.web.core;

import com.fr.stable.FRException;
import com.fr.stable.HandlerMethod;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HandlerMethod 的基础实现: pc端输出错误页面, 移动端输出json格式的错误信息
 */
public abstract class HandlerMethodImpl implements HandlerMethod {

    @Override
    public void handlerMethodOnPC(HttpServletRequest request, HttpServletResponse response, String errorString, Throwable t) {
        HandlerMethodHelper.postErrorMessageOnPC(request, response, errorString, t);
    }

    @Override
    public void handlerMethodOnMobile(HttpServletRequest request, HttpServletResponse response, String errorString, Throwable t) {
        HandlerMethodHelper.postErrorMessageWithJSONObject(request, response, errorString, t);
    }

    @Override
    public void handlerMethodOnMobile(HttpServletRequest request, HttpServletResponse response, FRException e) {
        HandlerMethodHelper.postErrorMessageWithJSONObject(request, response, e);
    }
}
