package com.fr.stable.query.condition;

import com.fr.stable.FCloneable;
import com.fr.stable.query.condition.extra.ExtraQueryAttribute;
import com.fr.stable.query.data.column.Column;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.sort.SortItem;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builder-style methods return the same condition so calls can be chained.
 */
public interface QueryCondition extends FCloneable {

    QueryCondition addRestriction(Restriction restriction);

    Restriction getRestriction();

    /**
     * Whether record restriction is effective.
     *
     * @return restriction status
     */
    boolean isRestrictionValid();

    /**
     * Whether count range is effective.
     *
     * @return count status
     */
    boolean isCountLimitValid();

    /**
     * Whether sort is effective.
     *
     * @return sort status
     */
    boolean isSortValid();

    /**
     * Whether group by is effective.
     *
     * @return group by status
     */
    boolean isGroupByValid();

    /**
     * Skip and count together only take effect when skip is non-negative and count is positive.
     */
    long getSkip();

    void setSkip(long skip);

    QueryCondition skip(long skip);

    long getCount();

    void setCount(long count);

    QueryCondition count(long count);

    /**
     * Sort items are kept in the order they are added, so earlier calls take priority.
     */
    QueryCondition addSort(String columnName);

    QueryCondition addSort(String columnName, boolean asc);

    QueryCondition addSort(Column column);

    QueryCondition addSort(Column column, boolean asc);

    List<SortItem> getSortList();

    /**
     * Group-by entries reuse SortItem, so each carries a direction as well as a column.
     */
    QueryCondition addGroupBy(String columnName);

    QueryCondition addGroupBy(String columnName, boolean asc);

    QueryCondition addGroupBy(Column column);

    QueryCondition addGroupBy(Column column, boolean asc);

    List<SortItem> getGroupByList();

    /**
     * Get record restriction iterator.
     *
     * @return restriction iterator
     */
    Iterator<Restriction> getRestrictionIterator();

    /**
     * Get sort item iterator.
     *
     * @return sort item iterator
     */
    Iterator<SortItem> getSortListIterator();

    /**
     * Convert field names in restriction. If the name does not need converted,
     * the name would not be changed.
     *
     * @param map conversion maps
     */
    QueryCondition convertRestrictionColumnNames(Map<String, String> map);

    /**
     * Clearing replaces the underlying container, so lists or restrictions fetched earlier keep
     * their old contents.
     */
    void clearRestrictions();

    void clearSort();

    void clearGroupBy();

    <T> void putExtraAttr(ExtraQueryAttribute<T> key, T value);

    <T> T getExtraAttr(ExtraQueryAttribute<T> key);
}
