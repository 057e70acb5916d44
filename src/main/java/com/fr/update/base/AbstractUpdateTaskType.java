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
        // Equality also requires AssistUtils.equals(this, obj), so two types with the same key are
        // not necessarily equal.
        return obj instanceof UpdateTaskType
                && AssistUtils.equals(this, obj)
                && (this.getKey().equals(((UpdateTaskType) obj).getKey()));
    }
}
