/*
 * Base for alternate result providers that fixes API level 1 and a constant provider mark. It
 * implements removeBy by removing each key that the subclass's matchedKeys returns for the given
 * type.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.ArrayUtils;
import com.fr.stable.fun.AlternateResultProvider;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractAlternateResultProvider<K, V> implements AlternateResultProvider<K, V> {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public String mark4Provider() {
        return "AlternateResultProvider";
    }

    public abstract <E> K[] matchedKeys(E type);

    @Override
    public <E> void removeBy(E type) {
        // matchedKeys is called twice, once for the emptiness test and once for iteration, so a
        // subclass should return the same keys on both calls. An empty array removes nothing.
        if (ArrayUtils.isNotEmpty(this.matchedKeys(type))) {
            Object[] arr = this.matchedKeys(type);
            for (Object key : arr) {
                remove((K)key);
            }
        }
    }
}
