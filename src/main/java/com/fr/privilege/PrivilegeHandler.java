/*
 * Hook that handles a servlet request and response and may throw any exception; NONE is a shared
 * instance whose handler does nothing.
 */
package com.fr.privilege;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 权限控制器接口
 */
public interface PrivilegeHandler {

    PrivilegeHandler NONE = new PrivilegeHandler() {
        @Override
        public void handler(HttpServletRequest req, HttpServletResponse res) throws Exception {
            // 无操作
        }
    };

    /**
     * 处理器
     */
    void handler(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
