package com.fr.update.base;

import com.fr.stable.AssistUtils;

public abstract class AbstractUpdateTaskType implements UpdateTaskType {

    public AbstractUpdateTaskType() {
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(getKey());
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is decided by the key, so two types with the same key are
        // equal.
        return obj instanceof UpdateTaskType
                && AssistUtils.equals(this.getKey(), ((UpdateTaskType) obj).getKey())
                && (this.getKey().equals(((UpdateTaskType) obj).getKey()));
    }
}
