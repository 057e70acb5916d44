/*
 * Orders values with ComparatorUtils.compareSQLType. AbstractIndex installs it when no comparator
 * was set.
 */
package com.fr.data.index;

import com.fr.general.ComparatorUtils;

import java.util.Comparator;

public class SQLTypeComparator implements Comparator<Object> {
    @Override
    public int compare(Object o1, Object o2) {
        return ComparatorUtils.compareSQLType(o1, o2);
    }
}
