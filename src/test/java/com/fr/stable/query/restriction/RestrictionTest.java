/*
 * Checks restrictions built through RestrictionFactory in two ways: equality must take the column
 * into account, including columns combined from two plain names, and renaming columns through
 * QueryCondition.convertRestrictionColumnNames must reach restrictions nested inside a NOT and
 * must keep the ignore-case flag of like, start-with and end-with restrictions. Each renaming test
 * maps column a to b and reads the renamed restrictions back as children of the condition's top
 * restriction.
 */
package com.fr.stable.query.restriction;

import com.fr.stable.query.QueryFactory;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.column.Column;
import com.fr.stable.query.data.column.ColumnOperator;
import com.fr.stable.query.data.column.CombinedColumn;
import com.fr.stable.query.data.column.PlainColumn;
import com.fr.stable.query.restriction.impl.LikeRestriction;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Restrictions built through RestrictionFactory, as the DAO layer builds them.
 */
public class RestrictionTest {

    @Test
    public void restrictionsOnDifferentColumnsAreNotEqual() {
        // Same column and same value compare equal, so each inequality below can come only from
        // the column.
        assertEquals(RestrictionFactory.eq("a", 1), RestrictionFactory.eq("a", 1));
        assertNotEquals(RestrictionFactory.eq("a", 1), RestrictionFactory.eq("b", 1));
        assertNotEquals(RestrictionFactory.in("a", Collections.singleton(1)),
                RestrictionFactory.in("b", Collections.singleton(1)));
        // columns that are not plain names: a + b and a - b
        assertNotEquals(RestrictionFactory.eq(combined("a", ColumnOperator.ADD, "b"), 1),
                RestrictionFactory.eq(combined("a", ColumnOperator.SUBTRACT, "b"), 1));
        assertNotEquals(RestrictionFactory.in(combined("a", ColumnOperator.ADD, "b"), Collections.singleton(1)),
                RestrictionFactory.in(combined("a", ColumnOperator.SUBTRACT, "b"), Collections.singleton(1)));
    }

    @Test
    public void renamingColumnsReachesInsideNot() {
        QueryCondition condition = QueryFactory.create()
                .addRestriction(RestrictionFactory.not(RestrictionFactory.eq("a", 1)));
        QueryCondition renamed = condition.convertRestrictionColumnNames(Collections.singletonMap("a", "b"));
        // Restrictions added to the condition come back as children of its top restriction, in the
        // order they were added.
        Restriction not = renamed.getRestriction().getChildRestrictions().get(0);
        assertEquals(RestrictionType.NOT, not.getType());
        // A NOT restriction holds the restriction it negates as its column value, so the rename
        // has to reach that inner restriction.
        assertEquals("b", ((Restriction) not.getColumnValue()).getColumnName());
    }

    @Test
    public void renamingColumnsKeepsIgnoreCaseOfLikeStartWithAndEndWith() {
        // Ignore-case is set in two ways here: ilike sets it directly, while startWith and endWith
        // results are cast to LikeRestriction and switched with ignoreCase().
        QueryCondition condition = QueryFactory.create()
                .addRestriction(RestrictionFactory.ilike("a", "x"))
                .addRestriction(((LikeRestriction) RestrictionFactory.startWith("a", "x")).ignoreCase())
                .addRestriction(((LikeRestriction) RestrictionFactory.endWith("a", "x")).ignoreCase());
        QueryCondition renamed = condition.convertRestrictionColumnNames(Collections.singletonMap("a", "b"));
        assertEquals(3, renamed.getRestriction().getChildRestrictions().size());
        for (Restriction restriction : renamed.getRestriction().getChildRestrictions()) {
            assertEquals("b", restriction.getColumnName());
            // The message names the type of the restriction whose flag was dropped.
            assertTrue(restriction.getType() + " lost ignoreCase", ((LikeRestriction) restriction).isIgnoreCase());
        }
    }

    /**
     * Builds a column that holds a CombinedColumn of two plain columns joined by the operator, so
     * combined("a", ColumnOperator.ADD, "b") stands for a + b.
     */
    private static Column combined(String left, ColumnOperator operator, String right) {
        CombinedColumn column = new CombinedColumn(Column.newColumn(PlainColumn.KEY, new PlainColumn(left)));
        column.addColumn(Column.newColumn(PlainColumn.KEY, new PlainColumn(right)), operator);
        return Column.newColumn(CombinedColumn.KEY, column);
    }
}
