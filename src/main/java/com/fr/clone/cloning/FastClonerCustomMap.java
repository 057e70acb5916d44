/*
 * Base for map cloners: a subclass supplies the target map through getInstance, and clone puts
 * deep copies of each key and value into it. If two cloned keys are equal, the later entry
 * replaces the earlier one.
 */
package com.fr.clone.cloning;

import java.util.Map;

/**
 * Fast cloner for fast specific maps.
 */
public abstract class FastClonerCustomMap<T extends Map> implements IFastCloner {
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Object clone(Object obj, IDeepCloner cloner, Map<Object, Object> referencedObjects) {
        Map map = (Map) obj;
        Map result = getInstance((T) map);
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            result.put(cloner.deepClone(entry.getKey(), referencedObjects), cloner.deepClone(entry.getValue(), referencedObjects));
        }
        return result;
    }

    protected abstract T getInstance(T obj);
}
