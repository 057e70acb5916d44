/*
 * Holds mail server settings as Conf values and hands out the one instance that ConfigContext
 * makes for the class. Each getter and setter goes through its Conf. isEmailConfigValid checks
 * that the host, port and sender address are non-empty, and clone copies every Conf so that the
 * copy does not share holders with its source.
 */
package com.fr.config;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.stable.StringUtils;

/**
 * 邮件服务器配置
 */
public class EmailServerConfig extends DefaultConfiguration {

    /**
     * Caches the ConfigContext instance; volatile, so another thread sees the reference as soon as
     * it is published.
     */
    private static volatile EmailServerConfig instance = null;

    private Conf<String> mailHost = Holders.simple(StringUtils.EMPTY);
    /**
     * Kept as a string with default "25"; isEmailConfigValid checks only that it is non-empty.
     */
    private Conf<String> port = Holders.simple("25");
    private Conf<String> encryptionMethod = Holders.simple(StringUtils.EMPTY);
    private Conf<String> user = Holders.simple(StringUtils.EMPTY);
    /**
     * Bound under the explicit property name password with the sensitive flag set.
     */
    @Identifier(value = "password", sensitive = true)
    private Conf<String> password = Holders.simple(StringUtils.EMPTY);
    private Conf<String> fromEmailAddress = Holders.simple(StringUtils.EMPTY);

    public static EmailServerConfig getInstance() {
        // The check is unsynchronized, so two threads may both ask ConfigContext. It returns the
        // one instance it keeps per class, so both threads store the same reference.
        if (instance == null) {
            instance = ConfigContext.getConfigInstance(EmailServerConfig.class);
        }
        return instance;
    }

    public String getMailHost() {
        return mailHost.get();
    }

    public void setMailHost(String mailHost) {
        this.mailHost.set(mailHost);
    }

    public String getPort() {
        return port.get();
    }

    public void setPort(String port) {
        this.port.set(port);
    }

    public String getEncryptionMethod() {
        return encryptionMethod.get();
    }

    public void setEncryptionMethod(String encryptionMethod) {
        this.encryptionMethod.set(encryptionMethod);
    }

    public String getUser() {
        return user.get();
    }

    public void setUser(String user) {
        this.user.set(user);
    }

    public String getPassword() {
        return password.get();
    }

    public void setPassword(String password) {
        this.password.set(password);
    }

    public String getFromEmailAddress() {
        return fromEmailAddress.get();
    }

    public void setFromEmailAddress(String fromEmailAddress) {
        this.fromEmailAddress.set(fromEmailAddress);
    }

    /**
     * valid when the host, the port and the sender address are all set
     *
     * @return whether mail can be sent with these settings
     */
    public boolean isEmailConfigValid() {
        return StringUtils.isNotEmpty(getMailHost()) && StringUtils.isNotEmpty(getPort()) && StringUtils.isNotEmpty(getFromEmailAddress());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies references only, so each Conf is cloned and writes to the copy stay
        // off this instance's holders.
        EmailServerConfig cloned = (EmailServerConfig) super.clone();
        cloned.mailHost = (Conf<String>) mailHost.clone();
        cloned.port = (Conf<String>) port.clone();
        cloned.encryptionMethod = (Conf<String>) encryptionMethod.clone();
        cloned.user = (Conf<String>) user.clone();
        cloned.password = (Conf<String>) password.clone();
        cloned.fromEmailAddress = (Conf<String>) fromEmailAddress.clone();
        return cloned;
    }
}
