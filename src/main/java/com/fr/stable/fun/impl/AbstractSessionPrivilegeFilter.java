/*
 * Base for SessionPrivilegeFilterProvider implementations. Its encode and decode hooks return
 * their input unchanged, and its response-header hook adds nothing.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.SessionPrivilegeFilterProvider;
import com.fr.stable.fun.mark.API;

import javax.servlet.http.HttpServletResponse;

@API(level = 1)
public abstract class AbstractSessionPrivilegeFilter extends AbstractProvider implements SessionPrivilegeFilterProvider {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    public int layerIndex() {
        return -1;
    }

    /**
     * 提供类全路径名作为标识
     *
     * @return 类全路径名
     */
    @Override
    public String mark4Provider() {
        // This is the same class-name identity as AbstractProvider, so equality is by concrete
        // class.
        return this.getClass().getName();
    }


    @Override
    public String encodeSessionID(String sessionID) {
        // The session ID passes through unchanged.
        return sessionID;
    }

    /**
     * This is the identity by default, so decodeCookie(encodeCookie(c)) gives back c.
     */
    @Override
    public String encodeCookie(String cookie) {
        return cookie;
    }

    @Override
    public String decodeCookie(String cookie) {
        return cookie;
    }

    /**
     * 在resp header中加入安全性的处理
     *
     * @param res http响应
     */
    @Override
    public void addSecurityResponseHeader(HttpServletResponse res) {

    }
}
