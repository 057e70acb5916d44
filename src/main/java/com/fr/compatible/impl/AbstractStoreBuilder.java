/*
 * Base builder that discards items added inside a start(version) … end() block unless that version
 * is the running JDK. Items added outside any block are always kept.
 */
package com.fr.compatible.impl;

import com.fr.compatible.Version;
import com.fr.compatible.VersionRelatedStoreBuilder;

public abstract class AbstractStoreBuilder<T, K> implements VersionRelatedStoreBuilder<T, K> {


    private Version version;

    @Override
    public VersionRelatedStoreBuilder<T, K> start(Version version) {
        this.version = version;
        return this;
    }

    @Override
    public VersionRelatedStoreBuilder<T, K> add(T t) {
        // Outside a block the version is null and the item is kept. Inside a block such as
        // start(JDK11) on a JDK8 runtime, the item is skipped.
        if (commonVersion() || validateVersion()) {
            return doAdd(t);
        }
        return this;
    }

    private boolean commonVersion() {
        return this.version == null;
    }

    protected abstract VersionRelatedStoreBuilder<T, K> doAdd(T t);

    @Override
    public VersionRelatedStoreBuilder<T, K> end() {
        // Resets to the common scope, so adds made after this call are unconditional.
        this.version = null;
        return this;
    }

    private boolean validateVersion() {
        return this.version != null && Version.matchVersion(this.version);
    }
}
