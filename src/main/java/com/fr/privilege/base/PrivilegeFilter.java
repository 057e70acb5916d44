/*
 * A filter that votes on each HTTP request, is set up once at server start, and can be written to
 * XML, read back and cloned.
 */
package com.fr.privilege.base;

import com.fr.stable.xml.XMLable;

import javax.servlet.http.HttpServletRequest;

/**
 * 权限过滤器, 对请求投票决定是否允许访问
 */
public interface PrivilegeFilter extends XMLable {

    /**
     * 对请求投票
     */
    PrivilegeVote filter(HttpServletRequest request);

    /**
     * 服务器启动时的初始化
     */
    void init4Server();

    /**
     * 过滤器类型
     */
    int getID();

    /**
     * Redeclared so callers can clone through the interface type.
     */
    Object clone() throws CloneNotSupportedException;
}
