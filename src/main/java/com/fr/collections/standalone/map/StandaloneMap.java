/*
 * A named standalone FineMap whose behaviour all comes from BaseStandaloneMap; the constructor
 * only passes the name up.
 */
package com.fr.collections.standalone.map;

import com.fr.collections.api.FineMap;
import com.fr.collections.standalone.StandaloneObject;

/**
 * 单机 {@link FineMap} 实现
 *
 */
public class StandaloneMap<K, V> extends BaseStandaloneMap<K, V> implements FineMap<K, V>, StandaloneObject {

    public StandaloneMap(String name) {
        super(name);
    }
}
