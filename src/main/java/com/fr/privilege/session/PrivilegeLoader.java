package com.fr.privilege.session;

import com.fr.general.FArray;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录后载入到会话中的用户权限信息
 */
public interface PrivilegeLoader {

    /**
     * 用户名
     */
    String getUserName();

    /**
     * 用户的权限
     */
    FArray getAuthorities();

    /**
     * 用户的部门和职位, 没有时为null
     */
    FArray getDepartmentAndPost();

    /**
     * 登出
     */
    void logout(HttpSession session, HttpServletResponse response);
}
