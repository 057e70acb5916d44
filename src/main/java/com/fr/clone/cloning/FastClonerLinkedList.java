/*
 * Deep-copies a LinkedList into a new LinkedList, cloning each element through cloner.deepClone
 * and keeping the source order.
 */
package com.fr.clone.cloning;

import java.util.LinkedList;
import java.util.Map;

public class FastClonerLinkedList implements IFastCloner {
    public Object clone(Object obj, IDeepCloner cloner, Map<Object, Object> referencedObjects) {
        LinkedList list = (LinkedList) obj;
        LinkedList result = new LinkedList();
        for (Object aList : list) {
            result.add(cloner.deepClone(aList, referencedObjects));
        }
        return result;
    }
}
