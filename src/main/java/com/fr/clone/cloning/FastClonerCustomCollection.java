/*
 * Base for collection cloners: a subclass supplies the target collection through getInstance, and
 * clone adds a deep copy of each source element to it, so the target should start empty.
 */
package com.fr.clone.cloning;

import java.util.Collection;
import java.util.Map;

/**
 * Fast cloner for specific collections.
 */
public abstract class FastClonerCustomCollection<T  extends Collection> implements IFastCloner {

    public abstract T getInstance(T obj);

    public Object clone(Object obj, IDeepCloner cloner, Map<Object, Object> referencedObjects) {
        Collection result = getInstance((T) obj);
        for (Object o : (Collection) obj) {
            result.add(cloner.deepClone(o, referencedObjects));
        }
        return result;
    }
}
