/*
 * Serializable holder that pairs an entity class with its changed instances and with the
 * configuration classes those changes touch. The constructor stores the given references as they
 * are, and the getters return them, so callers share the same list and set.
 */
package com.fr.transaction;

import com.fr.common.annotations.Compatible;
import com.fr.config.Configuration;
import com.fr.config.entity.Base;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * This class is for collecting changes of configurations during
 * its transaction making.
 */
@Compatible
public class CollectedResult<T extends Base> implements Serializable {

    private static final long serialVersionUID = -3517361636416047078L;

    private Class<T> entity;
    private List<T> changes;
    /**
     * Configuration classes affected by the changes, kept apart from the changed entity instances.
     */
    private Set<Class<? extends Configuration>> changeOfConfigs;

    public CollectedResult(Class<T> entity, List<T> changes, Set<Class<? extends Configuration>> changeOfConfigs) {
        this.entity = entity;
        this.changes = changes;
        this.changeOfConfigs = changeOfConfigs;
    }

    public Class<T> getEntity() {
        return entity;
    }

    public List<T> getChanges() {
        return changes;
    }

    public Set<Class<? extends Configuration>> getChangeOfConfigs() {
        return changeOfConfigs;
    }
}
