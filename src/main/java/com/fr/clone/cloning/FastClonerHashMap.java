/*
 * Deep-copies a HashMap by cloning each key and value into a new default-sized HashMap. The result
 * is always a plain HashMap, even when the source is a subclass.
 */
package com.fr.clone.cloning;

import java.util.HashMap;
import java.util.Map;

/**
 * Fast cloner for hash maps.
 * 
 */
public class FastClonerHashMap implements IFastCloner {
    public Object clone(Object obj, IDeepCloner cloner, Map<Object, Object> referencedObjects) {
        HashMap map = (HashMap) obj;
        HashMap result = new HashMap();
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            result.put(cloner.deepClone(entry.getKey(), referencedObjects), cloner.deepClone(entry.getValue(), referencedObjects));
        }
        return result;
    }
}
