/*
 * Wraps a task type; sign returns that type's key as the marker.
 */
package com.fr.update.base;

public class UpdateTaskMarker {

    private UpdateTaskType type;

    public UpdateTaskMarker(UpdateTaskType type) {
        this.type = type;
    }

    public String sign() {
        return type.getKey();
    }
}
