/*
 * Merges all arguments into one FArray without duplicates, keeping first-seen order. An FArray
 * argument is flattened one level, and each of its elements is added unless ComparatorUtils.equals
 * matches one already collected. Any other argument, null included, is treated as a single
 * element. For example ([1,2], 2, [3,1]) gives [1,2,3].
 */
package com.fr.function;

import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.script.AbstractCellFunction;

public class UNIQUEARRAY extends AbstractCellFunction{
    @Override
    public Object run(Object[] args) {
        FArray resultObject = new FArray();
        for (Object o : args) {
            if(o instanceof FArray){
                FArray arrayObj = (FArray) o;
                for (int i = 0; i < arrayObj.length(); i++) {
                    if (!isCommonExist(resultObject, arrayObj.elementAt(i))) {
                        resultObject.add(arrayObj.elementAt(i));
                    }
                }
            } else {
                if (!isCommonExist(resultObject, o)) {
                    resultObject.add(o);
                }
            }
        }
        return resultObject;
    }

    /**
     * Scans the whole result each time, so building the result takes time quadratic in the number
     * of elements.
     */
    private boolean isCommonExist(FArray resultObj, Object o) {
        for (int i = 0; i < resultObj.length(); i++) {
            if (ComparatorUtils.equals(resultObj.elementAt(i), o)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Type getType() {
        return ARRAY;
    }
}
