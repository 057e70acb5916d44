package com.fr.privilege;

import com.fr.stable.privilege.AuthorityBridge;

import java.io.Serializable;

/**
 * 认证信息: 用户凭证、认证状态以及被授予的权限
 */
public interface Authentication extends Serializable {

    /**
     * 用户的标识, 一般是用户名
     */
    Object getPrincipal();

    /**
     * 设置用户的标识
     */
    void setPrincipal(Object principal);

    /**
     * 用户的凭证, 一般是密码
     */
    Object getCredentials();

    /**
     * 被授予的权限
     */
    AuthorityBridge[] getAuthorities();

    /**
     * 设置被授予的权限
     */
    void setAuthorities(AuthorityBridge[] authorities);

    /**
     * 是否已通过认证
     */
    boolean isAuthenticated();

    /**
     * 设置是否已通过认证
     */
    void setAuthenticated(boolean isAuthenticated);

    /**
     * 是否是超级管理员
     */
    boolean isRoot();

    /**
     * 设置是否是超级管理员
     */
    void setRoot(boolean isRoot);

    /**
     * 由权限得到的角色名
     */
    String[] getRole();
}
