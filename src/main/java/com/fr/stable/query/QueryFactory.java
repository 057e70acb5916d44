/*
 * Supplies a new, empty QueryConditionImpl as the starting QueryCondition that callers then fill
 * in.
 */
package com.fr.stable.query;

import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.condition.impl.QueryConditionImpl;

public class QueryFactory {

    public static QueryCondition create() {
        return new QueryConditionImpl();
    }
}
