/*
 * An immutable holder for the settings used to reach a remote workspace: URL, user name, password,
 * certificate path, certificate key and a remember-password flag. Equality and hash both use all
 * six fields. Cloning is a shallow field copy, and the final String and boolean fields make the
 * copy independent of the original.
 */
package com.fr.workspace.connect;

import com.fr.stable.AssistUtils;

import java.io.Serializable;

/**
 * 连接信息
 *
 */
public class WorkspaceConnectionInfo implements Cloneable, Serializable {

    private final String url;
    private final String userName;
    private final String password;
    private final String certPath;
    private final String certSecretKey;
    private final boolean rememberPwd;

    public WorkspaceConnectionInfo(String url, String userName, String password, String certPath, String certSecretKey, boolean rememberPwd) {
        this.url = url;
        this.userName = userName;
        this.password = password;
        this.certPath = certPath;
        this.certSecretKey = certSecretKey;
        this.rememberPwd = rememberPwd;
    }


    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public boolean isRememberPwd() {
        return rememberPwd;
    }

    public String getCertPath() {
        return certPath;
    }

    public String getCertSecretKey() {
        return certSecretKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;
        WorkspaceConnectionInfo that = (WorkspaceConnectionInfo) o;
        // Every field takes part, so two infos that differ only in rememberPwd or in the
        // certificate key are unequal.
        return AssistUtils.equals(url, that.url) && AssistUtils.equals(userName, that.userName) && AssistUtils.equals(password, that.password) && AssistUtils.equals(certPath, that.certPath) &&
                AssistUtils.equals(certSecretKey, that.certSecretKey) && AssistUtils.equals(rememberPwd, that.rememberPwd);
    }

    @Override
    public int hashCode() {
        // This hashes exactly the fields that equals compares, so equal infos get equal hashes.
        return AssistUtils.hashCode(url, userName, password, certPath, certSecretKey, rememberPwd);
    }

    @Override
    protected WorkspaceConnectionInfo clone() throws CloneNotSupportedException {
        // Because the class implements Cloneable, Object.clone copies each field instead of
        // throwing; the String fields are shared, not duplicated.
        return (WorkspaceConnectionInfo) super.clone();
    }
}
