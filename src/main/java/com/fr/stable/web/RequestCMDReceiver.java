package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按cmd处理请求
 */
public interface RequestCMDReceiver {

    /**
     * 处理的cmd
     *
     * @return cmd
     */
    String getCMD();

    /**
     * 处理带会话的请求
     *
     * @param req       请求
     * @param res       响应
     * @param sessionID 会话ID
     * @throws Exception 异常
     */
    void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;

    /**
     * 处理请求
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 异常
     */
    void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
