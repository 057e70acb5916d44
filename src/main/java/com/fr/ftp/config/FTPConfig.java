package com.fr.ftp.config;

import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.io.config.CommonRepoConfig;
import com.fr.io.context.info.GetConfig;
import com.fr.io.context.info.SetConfig;

/**
 * Settings of an FTP or SFTP resource repository: protocol ("FTP" or "SFTP"), host, port, user,
 * password and charset, plus for SFTP the private key used to log in (passPhrase: the key
 * attachment, replaced by the key file path when a client factory is made from it).
 */
public class FTPConfig extends CommonRepoConfig {

    private static final long serialVersionUID = 3587124993160278437L;

    private static final String IDENTITY = "FTP";

    private static final String PASS_PHRASE = "passPhrase";

    /**
     * Kept under the identifier "passPhrase"; it defaults to empty, which the SFTP client reads as
     * "no key".
     */
    @Identifier(PASS_PHRASE)
    private Conf<String> passPhrase = Holders.simple("");

    public FTPConfig() {
        super(IDENTITY);
    }

    @GetConfig(PASS_PHRASE)
    public String getPassPhrase() {
        return passPhrase.get();
    }

    @SetConfig(PASS_PHRASE)
    public void setPassPhrase(String passPhrase) {
        this.passPhrase.set(passPhrase);
    }

    @Override
    public FTPConfig clone() throws CloneNotSupportedException {
        FTPConfig cloned = (FTPConfig) super.clone();
        // super.clone copies the holder reference; cloning it too keeps setPassPhrase on the copy
        // from changing the original.
        cloned.passPhrase = (Conf<String>) passPhrase.clone();
        return cloned;
    }
}
