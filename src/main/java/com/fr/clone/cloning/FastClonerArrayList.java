/*
 * Deep-copies an ArrayList into a new list presized to the source size, passing each element in
 * order through cloner.deepClone with the shared referencedObjects map.
 */
package com.fr.clone.cloning;

import java.util.ArrayList;
import java.util.Map;

public class FastClonerArrayList implements IFastCloner {
    public Object clone(Object obj, IDeepCloner cloner, Map<Object, Object> referencedObjects) {
        ArrayList list = (ArrayList) obj;
        ArrayList result = new ArrayList(list.size());
        for (Object aList : list) {
            result.add(cloner.deepClone(aList, referencedObjects));
        }
        return result;
    }
}
