/*
 * Read-only view of a user's name, password and authorities, serializable.
 */
package com.fr.privilege.user;

import com.fr.privilege.Authority;

import java.io.Serializable;

/**
 * 用户信息
 */
public interface User extends Serializable {

    String getUsername();

    String getPassword();

    Authority[] getAuthorities();
}
