/*
 * User record that keeps the name, password and authorities given to its constructor and has no
 * setters; toString shows only the username.
 */
package com.fr.privilege.user;

import com.fr.privilege.Authority;

/**
 * 从数据库等处载入的用户: 用户名、密码和所属的权限
 */
public class UserDetails implements User {

    private static final long serialVersionUID = -4127826541960457281L;

    private String username;
    private String password;
    private Authority[] authorities;

    public UserDetails(String username, String password, Authority[] authorities) {
        this.username = username;
        this.password = password;
        // Null becomes an empty array, so getAuthorities never returns null and callers can loop
        // over it without a check.
        this.authorities = authorities == null ? new Authority[0] : authorities;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public Authority[] getAuthorities() {
        return authorities;
    }

    @Override
    public String toString() {
        return username;
    }
}
