/*
 * Used by TransportTypeFactory when no registered type matches an entity class. fetch returns a
 * new empty list, and commit and authCheck do nothing.
 */
package com.fr.config.server.transport;

import com.fr.config.Configuration;
import com.fr.config.entity.Base;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultType implements TransportType<Base> {
    @Override
    @NotNull
    public List<Base> fetch(String namespace) {
        return new LinkedList<Base>();
    }

    @NotNull
    @Override
    public Class<Base> type() {
        return Base.class;
    }

    /**
     * Does nothing with the changes, so changes of an unmatched type are neither stored nor
     * permission-checked, and null arguments are accepted.
     */
    @Override
    public void commit(@Nullable Set<Class<? extends Configuration>> configs, @Nullable List<? extends Base> changes) {

    }

    @Override
    public void authCheck(@Nullable Set<Class<? extends Configuration>> configs, @Nullable List<? extends Base> changes) {

    }
}
