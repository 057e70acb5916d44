/*
 * Holds a mutable query condition and builds it up step by step. Every added restriction becomes a
 * child of one AND restriction. Skip and count set paging, two lists hold sort and group-by items,
 * and a map holds extra attributes. The add, skip and count methods return this, so calls can be
 * chained. clone and convertRestrictionColumnNames both produce a separate condition. Each first
 * sets the restriction and then calls cloneOtherProps, which copies paging, gives the copy new
 * lists of copied items and rebuilds the attribute map.
 */
package com.fr.stable.query.condition.impl;

import com.fr.stable.FCloneable;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.condition.extra.ExtraQueryAttribute;
import com.fr.stable.query.data.column.Column;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.impl.AndRestriction;
import com.fr.stable.query.sort.SortItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueryConditionImpl implements QueryCondition {
    /**
     * An AND with no children means no restriction at all; isRestrictionValid tests exactly that.
     */
    private AndRestriction andRestriction = new AndRestriction();
    private long skip = 0L;
    /**
     * A count of 0 means no limit. Paging takes effect only when count is positive.
     */
    private long count = 0L;
    private List<SortItem> sortItemList = new ArrayList<SortItem>();
    private List<SortItem> groupByList = new ArrayList<SortItem>();
    private Map<ExtraQueryAttribute, Object> attrMap = new HashMap<ExtraQueryAttribute, Object>();

    @Override
    public QueryCondition addRestriction(Restriction restriction) {
        this.andRestriction.addRestriction(restriction);
        return this;
    }

    @Override
    public Restriction getRestriction() {
        return this.andRestriction;
    }

    @Override
    public boolean isRestrictionValid() {
        return this.andRestriction.getChildRestrictions().size() > 0;
    }

    @Override
    public boolean isCountLimitValid() {
        // Both values must hold together: skip 20 with count 0 gives false, and skip -1 with count
        // 10 also gives false.
        return this.skip >= 0L && this.count > 0L;
    }

    @Override
    public boolean isSortValid() {
        return this.sortItemList != null && this.sortItemList.size() > 0;
    }

    @Override
    public boolean isGroupByValid() {
        return this.groupByList != null && !this.groupByList.isEmpty();
    }

    @Override
    public long getSkip() {
        return skip;
    }

    @Override
    public void setSkip(long skip) {
        this.skip = skip;
    }

    @Override
    public QueryCondition skip(long skip) {
        this.setSkip(skip);
        return this;
    }

    @Override
    public long getCount() {
        return count;
    }

    @Override
    public void setCount(long count) {
        this.count = count;
    }

    @Override
    public QueryCondition count(long count) {
        this.setCount(count);
        return this;
    }

    @Override
    public QueryCondition addSort(String columnName) {
        sortItemList.add(new SortItem(columnName));
        return this;
    }

    @Override
    public QueryCondition addSort(String columnName, boolean ascending) {
        sortItemList.add(new SortItem(columnName, ascending));
        return this;
    }

    @Override
    public QueryCondition addSort(Column column) {
        sortItemList.add(new SortItem(column));
        return this;
    }

    @Override
    public QueryCondition addSort(Column column, boolean ascending) {
        sortItemList.add(new SortItem(column, ascending));
        return this;
    }

    @Override
    public List<SortItem> getSortList() {
        // Returns the live list rather than a copy, so a caller that changes it changes this
        // condition.
        return sortItemList;
    }

    @Override
    public QueryCondition addGroupBy(String columnName) {
        groupByList.add(new SortItem(columnName));
        return this;
    }

    @Override
    public QueryCondition addGroupBy(String columnName, boolean ascending) {
        groupByList.add(new SortItem(columnName, ascending));
        return this;
    }

    @Override
    public QueryCondition addGroupBy(Column column) {
        groupByList.add(new SortItem(column));
        return this;
    }

    @Override
    public QueryCondition addGroupBy(Column column, boolean ascending) {
        groupByList.add(new SortItem(column, ascending));
        return this;
    }

    @Override
    public List<SortItem> getGroupByList() {
        // Also returns the live list, so the same rule as getSortList applies.
        return groupByList;
    }

    @Override
    public Iterator<Restriction> getRestrictionIterator() {
        // Iterates over the AND's children, which are the restrictions added in order.
        return this.andRestriction.getChildRestrictions().iterator();
    }

    @Override
    public Iterator<SortItem> getSortListIterator() {
        return this.sortItemList.iterator();
    }

    @Override
    public QueryCondition convertRestrictionColumnNames(Map<String, String> map) {
        QueryConditionImpl queryCondition = new QueryConditionImpl();
        // Only the restriction goes through the name map. Sort and group-by items are copied by
        // cloneOtherProps with their column names unchanged.
        queryCondition.andRestriction = this.andRestriction.convertColumnNames(map);
        cloneOtherProps(queryCondition);
        return queryCondition;
    }

    @Override
    public void clearRestrictions() {
        // A new AND replaces the old one rather than emptying it. A restriction obtained earlier
        // from getRestriction keeps its children.
        this.andRestriction = new AndRestriction();
    }

    @Override
    public void clearSort() {
        // A new list replaces the old one, so a list obtained earlier from getSortList keeps its
        // items.
        this.sortItemList = new ArrayList<SortItem>();
    }

    @Override
    public void clearGroupBy() {
        // A list obtained earlier from getGroupByList keeps its items in the same way.
        this.groupByList = new ArrayList<SortItem>();
    }

    @Override
    public <T> void putExtraAttr(ExtraQueryAttribute<T> key, T value) {
        attrMap.put(key, value);
    }

    @Override
    public <T> T getExtraAttr(ExtraQueryAttribute<T> key) {
        // The cast is unchecked. It is correct when the value was stored through putExtraAttr with
        // a key of the same T. A missing key gives null.
        return (T) attrMap.get(key);
    }

    @Override
    public String toString() {
        // Group-by items and extra attributes are left out of this text.
        return "QueryConditionImpl{" +
                "restriction=" + andRestriction +
                ", skip=" + skip +
                ", count=" + this.count +
                ", sort=" + sortItemList +
                '}';
    }

    @Override
    public QueryConditionImpl clone() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly, so the restriction, lists and map are replaced
        // next to keep the copy from sharing them with this condition.
        QueryConditionImpl copy = (QueryConditionImpl) super.clone();
        copy.andRestriction = andRestriction.clone();
        cloneOtherProps(copy);
        return copy;
    }

    private void cloneOtherProps(QueryConditionImpl copy) {
        copy.skip = skip;
        copy.count = count;
        copy.sortItemList = new ArrayList<SortItem>(sortItemList.size());
        for (SortItem sortItem : sortItemList) {
            copy.sortItemList.add(sortItem.copy());
        }
        copy.groupByList = new ArrayList<SortItem>(groupByList.size());
        for (SortItem sortItem : groupByList) {
            copy.groupByList.add(sortItem.copy());
        }
        // Keys are shared with the source map; only the values may be cloned.
        copy.attrMap = new HashMap<ExtraQueryAttribute, Object>(attrMap.size());

        for (Map.Entry<ExtraQueryAttribute, Object> entry : attrMap.entrySet()) {
            ExtraQueryAttribute key = entry.getKey();
            Object value = entry.getValue();

            //只克隆可克隆的对象
            Object finalValue = value;
            // An FCloneable value is cloned and any other value is shared by reference. If clone
            // throws CloneNotSupportedException, the original value is stored instead.
            if(finalValue instanceof FCloneable) {
                try {
                    finalValue = ((FCloneable)value).clone();
                } catch (CloneNotSupportedException ignore) {

                }
            }
            copy.attrMap.put(key, finalValue);
        }

    }
}
