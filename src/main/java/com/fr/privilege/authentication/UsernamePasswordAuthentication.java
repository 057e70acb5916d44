/*
 * Holds a username and password given at construction; setPrincipal replaces the username with the
 * object's string form, while the password has no setter and stays as constructed.
 */
package com.fr.privilege.authentication;

import com.fr.general.GeneralUtils;

/**
 * 用户名密码认证, 由认证提供者验证后赋予权限
 */
@SuppressWarnings("serial")
public class UsernamePasswordAuthentication extends AbstractCommonAuthentication {

    private static final long serialVersionUID = -2145093745862213408L;

    private String username;
    private String password;

    public UsernamePasswordAuthentication(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public String getUserName() {
        return username;
    }

    @Override
    public String getPassWord() {
        return password;
    }

    @Override
    public void setPrincipal(Object principal) {
        // GeneralUtils.objectToString converts the principal, so a principal that is not a String
        // is stored as its text form.
        this.username = GeneralUtils.objectToString(principal);
    }
}
