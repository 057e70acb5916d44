package com.fr.clone.cloning;

import java.util.Map;

/**
 * Clones one specific type faster than the reflective deep copy.
 */
public interface IFastCloner {

    /**
     * Clones the object.
     *
     * @param t                 the object to clone
     * @param cloner            the deep cloner for the members of the object
     * @param referencedObjects the objects already cloned in this pass, source to copy
     * @return the copy
     */
    Object clone(Object t, IDeepCloner cloner, Map<Object, Object> referencedObjects);
}
