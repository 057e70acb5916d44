package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import javax.servlet.http.HttpServletRequest;

/**
 * 用于处理Request参数向Java Object转化的接口
 *
 */
public interface RequestParameterHandler extends Immutable {

    /**
     * 标识
     */
    public static final String XML_TAG = "RequestParameterHandler";

    /**
     * 基础级别(优于默认级别(比如json))
     */
    public static final int CURRENT_LEVEL = 1;

    /**
     * 从请求中获取参数
     * @param request 请求
     * @param createdType 参数类型
     * @return Object
     */
    public Object getParameterFromRequest(HttpServletRequest request, String createdType);


    /**
     * 从请求拼接的参数中获取参数
     * @param request 请求
     * @param createdType 参数类型
     * @return Object
     */
    public Object getParameterFromRequestInputStream(HttpServletRequest request, String createdType);


    /**
     * 从属性获取参数
     * @param request 请求
     * @param createdType 参数类型
     * @return Object
     */
    public Object getParameterFromAttribute(HttpServletRequest request, String createdType);

    /**
     * 从json格式的请求参数中获取
     * @param request 请求
     * @param createdType 参数类型
     * @return Object
     */
    public Object getParameterFromJSONParameters(HttpServletRequest request, String createdType);

    /**
     * 从session中获取
     * @param request 请求
     * @param createdType 参数类型
     * @return Object
     */
    public Object getParameterFromSession(HttpServletRequest request, String createdType);


    /**
     * 从header中获取参数
     * @param request 请求
     * @param createdType 参数类型
     * @return
     */
    public Object getParameterFromHeader(HttpServletRequest request, String createdType);
}
