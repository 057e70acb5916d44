package com.fr.stable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报错时输出错误信息的方式, 分pc端和移动端
 */
public interface HandlerMethod {

    /**
     * pc端报错
     *
     * @param request     请求
     * @param response    回应
     * @param errorString 错误信息
     * @param t           异常
     */
    void handlerMethodOnPC(HttpServletRequest request, HttpServletResponse response, String errorString, Throwable t);

    /**
     * 移动端报错
     *
     * @param request     请求
     * @param response    回应
     * @param errorString 错误信息
     * @param t           异常
     */
    void handlerMethodOnMobile(HttpServletRequest request, HttpServletResponse response, String errorString, Throwable t);

    /**
     * 移动端报错
     *
     * @param request  请求
     * @param response 回应
     * @param e        异常
     */
    void handlerMethodOnMobile(HttpServletRequest request, HttpServletResponse response, FRException e);
}
