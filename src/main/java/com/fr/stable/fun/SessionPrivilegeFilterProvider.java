/*
 * Declares plugin hooks that encode session IDs, encode and decode cookie values, and add
 * security-related headers to an HTTP response.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

import javax.servlet.http.HttpServletResponse;

/**
 * 会话安全相关的处理
 */
public interface SessionPrivilegeFilterProvider extends Mutable {

    String encodeSessionID(String sessionID);

    String encodeCookie(String cookie);

    String decodeCookie(String cookie);

    /**
     * 给响应加上安全相关的头
     *
     * @param res 响应
     */
    void addSecurityResponseHeader(HttpServletResponse res);
}
