/*
 * Holds the client-facing facts of one session as values fixed at construction: address, browser,
 * user name, display name and role. Title and full template name are not stored. Each call reads
 * them from the session again, and they come back null when no session was given.
 */
package com.fr.web.core;

import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.WebContextProvider;

import java.io.Serializable;

/**
 * 会话的前台上下文: 客户端地址、浏览器和登录用户等
 */
public class WebContext implements WebContextProvider, Serializable {

    private static final long serialVersionUID = 3651923473408212748L;

    private final String address;
    private final String browser;
    private final String userName;
    private final String displayName;
    private final String userRole;

    private final SessionProvider session;

    /**
     * @param address  客户端地址
     * @param browser  浏览器
     * @param userName 用户名
     * @param userRole 用户角色
     * @param session  所属的会话, 标题和模板路径由它得到
     */
    public WebContext(String address, String browser, String userName, String userRole, SessionProvider session) {
        this.address = address;
        this.browser = browser;
        this.userName = userName;
        // The display name is always the user name here; the constructor takes no separate value
        // for it.
        this.displayName = userName;
        this.userRole = userRole;
        this.session = session;
    }

    @Override
    public String getBrowser() {
        return browser;
    }

    @Override
    public String getTitle() {
        // Read from the session at call time, so a later title change on the session shows up
        // here.
        return session == null ? null : session.getWebTitle();
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getUserRole() {
        return userRole;
    }

    /**
     * 会话所对应模板的完整路径
     */
    @Override
    public String getFullName() {
        return session == null ? null : session.getRelativePath();
    }
}
