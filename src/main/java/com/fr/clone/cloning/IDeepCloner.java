package com.fr.clone.cloning;

import java.util.Map;

/**
 * Deep cloner handed to each {@link IFastCloner}: clones any object graph, keeping the
 * objects already cloned in this pass so shared references stay shared.
 */
public interface IDeepCloner {

    /**
     * Deep-clones the object.
     *
     * @param o       the object to clone
     * @param clones  the objects already cloned in this pass, source to copy
     * @param <T>     the type of the object
     * @return the copy
     */
    <T> T deepClone(T o, Map<Object, Object> clones);
}
