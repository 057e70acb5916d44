/*
 * Deep-copies a HashSet by adding a deep clone of each element to a new plain HashSet, so equal
 * clones collapse into one.
 */
package com.fr.clone.cloning;

import java.util.HashSet;
import java.util.Map;

public class FastClonerHashSet implements IFastCloner {
    public Object clone(Object obj, IDeepCloner cloner, Map<Object, Object> referencedObjects) {
        HashSet set = (HashSet) obj;
        HashSet result = new HashSet();
        for (Object o : set) {
            result.add(cloner.deepClone(o, referencedObjects));
        }
        return result;
    }
}
