/*
 * Gives JavaMail a fixed username and password whenever the mail session asks for authentication.
 * The same pair is returned on every request.
 */
package com.fr.base;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 以用户名和密码登录邮件服务器
 */
public class MailAuthenticator extends Authenticator {

    private final String username;

    private final String password;

    public MailAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password);
    }
}
