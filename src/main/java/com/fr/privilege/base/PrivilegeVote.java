package com.fr.privilege.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 权限过滤的投票结果
 */
public interface PrivilegeVote {

    /**
     * 是否允许访问
     */
    boolean isPermitted();

    /**
     * 投票后对请求的处理, 不允许访问时由对应的处理器响应
     */
    void action(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
