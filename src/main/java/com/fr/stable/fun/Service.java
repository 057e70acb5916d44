package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按op分发的请求服务
 */
public interface Service {

    /**
     * 处理的op
     *
     * @return op
     */
    String actionOP();

    /**
     * 处理请求
     *
     * @param req       请求
     * @param res       响应
     * @param op        op
     * @param sessionID 会话ID
     * @throws Exception 异常
     */
    void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception;
}
