/*
 * Immutable pair of user name and display name. Instances are built only through create, which
 * uses the user name when the display name is null.
 */
package com.fr.web.middle;

import java.io.Serializable;

/**
 * 当前登录用户的用户名与显示名
 */
public class SimpleUser implements Serializable {

    private static final long serialVersionUID = 5021836409123581477L;

    private final String username;
    private final String displayName;

    private SimpleUser(String username, String displayName) {
        this.username = username;
        this.displayName = displayName;
    }

    /**
     * @param username    用户名
     * @param displayName 显示名, 为空时用用户名
     */
    public static SimpleUser create(String username, String displayName) {
        return new SimpleUser(username, displayName == null ? username : displayName);
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        // Prints only the user name, so logs and string joins show that name and not the display
        // name.
        return username;
    }
}
