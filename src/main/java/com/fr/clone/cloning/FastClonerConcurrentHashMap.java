/*
 * Deep-copies any Map into a ConcurrentHashMap by cloning each key and value through
 * cloner.deepClone. ConcurrentHashMap rejects nulls, so a null cloned key or value makes put throw
 * NullPointerException.
 */
package com.fr.clone.cloning;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FastClonerConcurrentHashMap implements IFastCloner {
    public Object clone(Object obj, IDeepCloner cloner, Map<Object, Object> referencedObjects) {
        Map map = (Map) obj;
        ConcurrentHashMap result = new ConcurrentHashMap();
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            result.put(cloner.deepClone(entry.getKey(), referencedObjects), cloner.deepClone(entry.getValue(), referencedObjects));
        }
        return result;
    }
}
