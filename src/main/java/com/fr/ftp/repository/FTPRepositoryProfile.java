/*
 * Persisted repository profile that keeps the FTPConfig in a Conf holder, which is empty by
 * default.
 */
package com.fr.ftp.repository;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.ftp.config.FTPConfig;
import com.fr.io.context.info.RepositoryProfile;

public class FTPRepositoryProfile extends RepositoryProfile<FTPConfig> {

    private Conf<FTPConfig> ftpConfig = Holders.obj(null, FTPConfig.class);

    @Override
    public FTPConfig getConfig() {
        return ftpConfig.get();
    }

    @Override
    public void setConfig(FTPConfig config) {
        ftpConfig.set(config);
    }

    @Override
    public FTPRepositoryProfile clone() throws CloneNotSupportedException {
        FTPRepositoryProfile repositoryProfile = (FTPRepositoryProfile) super.clone();
        // super.clone() copies the field reference, so without this line the copy would hold the
        // very same Conf object as the original.
        repositoryProfile.ftpConfig = (Conf<FTPConfig>) ftpConfig.clone();
        return repositoryProfile;
    }
}
