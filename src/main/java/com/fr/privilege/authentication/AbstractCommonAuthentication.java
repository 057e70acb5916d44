/*
 * Maps the generic principal and credentials of an authentication onto a user name and password
 * that subclasses supply.
 */
package com.fr.privilege.authentication;

/**
 * 以用户名为标识、以密码为凭证的认证
 */
@SuppressWarnings("serial")
public abstract class AbstractCommonAuthentication extends AbstractAuthentication {

    private static final long serialVersionUID = 1L;

    /**
     * 用户名
     */
    public abstract String getUserName();

    /**
     * 密码
     */
    public abstract String getPassWord();

    @Override
    public Object getPrincipal() {
        // The principal is whatever the subclass reports as user name.
        return getUserName();
    }

    @Override
    public Object getCredentials() {
        return getPassWord();
    }
}
