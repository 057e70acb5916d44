/*
 * Holds connection settings for a remote repository (protocol, host, port, credentials, charset)
 * as persisted config holders. Each holder is reached through a getter and setter tagged with the
 * same key for the config framework. The password is stored encrypted and decrypted on read, and
 * the charset falls back to UTF-8 when unset. clone gives the copy its own holders, and update
 * pulls every value from another stored configuration found through ResourceModuleContext.
 */
package com.fr.io.config;

import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.GetConfig;
import com.fr.io.context.info.SetConfig;
import com.fr.security.SecurityToolbox;
import com.fr.stable.StringUtils;

public class CommonRepoConfig extends RepositoryConfig {
    private static final String PROTOCOL = "protocol";
    private static final String HOST = "host";
    private static final String PORT = "port";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String CHARSET = "charset";


    @Identifier(PROTOCOL)
    private Conf<String> protocol = Holders.simple("");
    @Identifier(HOST)
    private Conf<String> host = Holders.simple("");
    @Identifier(PORT)
    private Conf<Integer> port = Holders.simple(0);
    @Identifier(USERNAME)
    private Conf<String> username = Holders.simple("");
    @Identifier(PASSWORD)
    private Conf<String> password = Holders.simple("");
    @Identifier(CHARSET)
    private Conf<String> charset = Holders.simple("");

    /**
     * The identity string doubles as the initial protocol value.
     */
    public CommonRepoConfig(String identity) {
        super(identity);
        setProtocol(identity);
    }

    public CommonRepoConfig() {
    }

    @GetConfig(PROTOCOL)
    public String getProtocol() {
        return protocol.get();
    }

    @SetConfig(PROTOCOL)
    public void setProtocol(String protocol) {
        this.protocol.set(protocol);
    }

    @GetConfig(HOST)
    public String getHost() {
        return host.get();
    }

    @SetConfig(HOST)
    public void setHost(String host) {
        this.host.set(host);
    }


    @GetConfig(PORT)
    public int getPort() {
        return port.get();
    }

    @SetConfig(PORT)
    public void setPort(int port) {
        this.port.set(port);
    }


    @GetConfig(USERNAME)
    public String getUsername() {
        return username.get();
    }

    @SetConfig(USERNAME)
    public void setUsername(String username) {
        this.username.set(username);
    }


    @GetConfig(PASSWORD)
    public String getPassword() {
        // Returns null rather than an empty string when nothing is stored; otherwise the stored
        // ciphertext is decrypted through SecurityToolbox.
        if (StringUtils.isEmpty(password.get())) {
            return null;
        }
        return SecurityToolbox.decrypt(password.get());
    }

    @SetConfig(PASSWORD)
    public void setPassword(String password) {
        // Encrypts before storing, so the holder keeps the encrypted form and the plain value is
        // only available through getPassword.
        this.password.set(SecurityToolbox.encrypt(password));
    }


    @GetConfig(CHARSET)
    public String getCharset() {
        String charsetStr = charset.get();
        // An empty or unset charset reads as "UTF-8", so callers get a usable charset name even if
        // none was configured.
        if (StringUtils.isEmpty(charsetStr)) {
            charsetStr = "UTF-8";
        }
        return charsetStr;
    }

    @SetConfig(CHARSET)
    public void setCharset(String charset) {
        this.charset.set(charset);
    }


    @Override
    public CommonRepoConfig clone() throws CloneNotSupportedException {
        // Each Conf holder is replaced by its own clone, so the copy does not keep references to
        // this instance's holders.
        CommonRepoConfig clonedConfig = (CommonRepoConfig) super.clone();
        clonedConfig.host = (Conf) host.clone();
        clonedConfig.port = (Conf) port.clone();
        clonedConfig.username = (Conf) username.clone();
        clonedConfig.password = (Conf) password.clone();
        clonedConfig.charset = (Conf) charset.clone();
        clonedConfig.protocol = (Conf) protocol.clone();
        return clonedConfig;
    }

    @Override
    public void update(String otherRepoName) {
        // Uses this config's identity as the repository type and otherRepoName as the key; if no
        // such config exists, nothing changes. The password goes through getPassword and
        // setPassword, so it is decrypted and re-encrypted rather than copied as ciphertext.
        CommonRepoConfig otherConfig = ResourceModuleContext.getRepoConfig(getIdentity(), otherRepoName);
        if (otherConfig != null) {
            this.setHost(otherConfig.getHost());
            this.setPort(otherConfig.getPort());
            this.setUsername(otherConfig.getUsername());
            this.setPassword(otherConfig.getPassword());
            this.setCharset(otherConfig.getCharset());
            this.setProtocol(otherConfig.getProtocol());
        }
    }
}
