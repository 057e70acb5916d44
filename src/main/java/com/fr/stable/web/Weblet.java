package com.fr.stable.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 该类实现了一个对某种类型的请求的处理方法
 * 利用该处理方法，我们可以处理用户某种请求，参见 {@code WebServer} 的 {@code doWebletRequest} 的相关操作
 */
public interface Weblet {

    /**
     * 创建sessionID的强内存引用,保护sessionID
     *
     * @param req       请求
     * @param sessionID session ID
     * @param parMap    参数
     * @return 创建一个SessionIDInfor
     */
    SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID,
                                         Map<String, Object> parMap) throws Exception;

    /**
     * 新开的session是否占用服务器资源,默认为true.
     *
     * @return 默认为true
     */
    boolean isSessionOccupy();


    /**
     * @param tpl 设置模板路径
     */
    void setTplPath(String tpl);

    /**
     * 设置请求参数
     *
     * @param parameterMap 里面保存了虚拟路径和一些相关的参数
     */
    void setParameterMap(Map<String, Object> parameterMap);

    /**
     * 处理该类用户请求，并返回结果
     *
     * @param req     servlet请求
     * @param session 会话session
     * @throws Exception session异常
     */
    void dealWeblet(HttpServletRequest req, HttpServletResponse session) throws Exception;
}
