/*
 * Treats a condition as empty when it is null, or has no restriction, no effective count limit and
 * no sort; group-by is not checked.
 */
package com.fr.stable.query;

import com.fr.stable.query.condition.QueryCondition;

public class QueryUtil {

    public static boolean isEmpty(QueryCondition condition) {
        return condition == null
                || !condition.isRestrictionValid()
                && !condition.isCountLimitValid()
                && !condition.isSortValid();
    }
}
