package com.fr.clone.cloning;

import java.util.Map;
import java.util.TreeMap;

public class FastClonerTreeMap implements IFastCloner {
    public Object clone(Object obj, IDeepCloner cloner, Map<Object, Object> referencedObjects) {
        TreeMap map = (TreeMap) obj;
        // The source comparator, which is null for natural ordering, is reused so that the cloned
        // keys sort exactly as the originals did.
        TreeMap result = new TreeMap(map.comparator());
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            result.put(cloner.deepClone(entry.getKey(), referencedObjects), cloner.deepClone(entry.getValue(), referencedObjects));
        }
        return result;
    }
}
