package com.fr.io.config;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.io.base.provider.Updatable;

/**
 * Settings of a resource repository of some type (identity, e.g. "FTP"), kept in a repository
 * profile. Subclasses hold the settings of their type in Conf fields and mark their accessors with
 * GetConfig and SetConfig, through which the settings are read and written as named values.
 */
public abstract class RepositoryConfig extends UniqueKey implements Updatable {

    private static final long serialVersionUID = -4301874563295146271L;

    /**
     * Empty by default, so the no-argument constructor leaves the identity empty.
     */
    private Conf<String> identity = Holders.simple("");

    public RepositoryConfig() {
    }

    /**
     * @param identity type of the repository the settings are for
     */
    public RepositoryConfig(String identity) {
        // Sets the value inside the existing holder; the holder object itself stays the same.
        this.identity.set(identity);
    }

    /**
     * type of the repository the settings are for
     *
     * @return identity
     */
    public String getIdentity() {
        return identity.get();
    }

    @Override
    public RepositoryConfig clone() throws CloneNotSupportedException {
        RepositoryConfig cloned = (RepositoryConfig) super.clone();
        // The holder is cloned too, since super.clone copies the reference. Subclasses holding
        // Conf fields must clone them the same way, or the copies share them.
        cloned.identity = (Conf<String>) identity.clone();
        return cloned;
    }
}
