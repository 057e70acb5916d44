package com.fr.stable.fun.impl;

import com.fr.stable.fun.RequestInterceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base interceptor in which both actionCMD hooks do nothing, so a subclass overrides only the
 * hooks it needs.
 */
public abstract class AbstractRequestInterceptor extends AbstractProvider implements RequestInterceptor {

    /**
     * 提供类全路径名作为标识
     *
     * @return 类全路径名
     */
    @Override
    public String mark4Provider() {
        return this.getClass().getName();
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }

    /**
     * 在执行命令前调用, 默认不做处理
     *
     * @param req        当前请求
     * @param res        请求响应
     * @param sessionID SessionID
     * @throws Exception Exception异常
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
    }


    /**
     * 在执行其他命令前调用, 默认不做处理
     *
     * @param req 当前请求
     * @param res 请求响应
     * @throws Exception Exception异常
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }

    /**
     * Layer index is 1 here, while most base classes in this package use -1.
     */
    @Override
    public int layerIndex() {
        return 1;
    }
}
