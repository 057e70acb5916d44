package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 不需要会话ID的动作
 */
public interface ActionNoSessionCMD {

    /**
     * 动作对应的指令, 与请求参数cmd比较时忽略大小写
     *
     * @return 指令
     */
    String getCMD();

    /**
     * 处理请求
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 处理失败
     */
    void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
