/*
 * Builds Restriction objects so callers do not have to construct the implementation classes
 * themselves. Most comparisons come in two forms. The name form passes the column name and value
 * to the implementation's constructor. The Column form creates an empty instance and fills it
 * through setColumn, then setColumnValue or setColumnValues. Case-insensitive variants exist only
 * for the name forms of eq, neq and like. The and, or and not methods combine restrictions that
 * have already been built.
 */
package com.fr.stable.query.restriction;

import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.data.column.Column;
import com.fr.stable.query.restriction.impl.AndRestriction;
import com.fr.stable.query.restriction.impl.EndWithRestriction;
import com.fr.stable.query.restriction.impl.EqRestriction;
import com.fr.stable.query.restriction.impl.GtRestriction;
import com.fr.stable.query.restriction.impl.GteRestriction;
import com.fr.stable.query.restriction.impl.InRestriction;
import com.fr.stable.query.restriction.impl.InSubQueryRestriction;
import com.fr.stable.query.restriction.impl.LikeRestriction;
import com.fr.stable.query.restriction.impl.LtRestriction;
import com.fr.stable.query.restriction.impl.LteRestriction;
import com.fr.stable.query.restriction.impl.NeqRestriction;
import com.fr.stable.query.restriction.impl.NotInRestriction;
import com.fr.stable.query.restriction.impl.NotInSubQueryRestriction;
import com.fr.stable.query.restriction.impl.NotRestriction;
import com.fr.stable.query.restriction.impl.OrRestriction;
import com.fr.stable.query.restriction.impl.StartWithRestriction;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * 方便生成表达逻辑条件的工厂类
 * </p>
 *
 */
public class RestrictionFactory {
    
    /**
     * Name form: the column name and value go straight into the EqRestriction constructor, with no
     * Column object supplied by the factory.
     */
    public static Restriction eq(String columnName, Object value) {
        return new EqRestriction(columnName, value);
    }

    /**
     * =
     *
     * @param column    列
     * @param value 值
     * @return  Restriction
     */
    public static Restriction eq(Column column, Object value) {
        // Column form: the restriction is built empty and then given its column and value through
        // setters. The same three steps repeat in every Column overload below; only the class
        // changes, plus setColumnValues for sets.
        EqRestriction restriction = new EqRestriction();
        restriction.setColumn(column);
        restriction.setColumnValue(value);
        return restriction;
    }
    
    public static Restriction ieq(String columnName, Object value) {
        // The result of ignoreCase is what the caller receives, so the case-insensitive setting is
        // already applied when the restriction is returned.
        return new EqRestriction(columnName, value).ignoreCase();
    }

    public static Restriction gt(String columnName, Object value) {
        return new GtRestriction(columnName, value);
    }

    /**
     * >
     *
     * @param column    列
     * @param value 值
     * @return  Restriction
     */
    public static Restriction gt(Column column, Object value) {
        GtRestriction restriction = new GtRestriction();
        restriction.setColumn(column);
        restriction.setColumnValue(value);
        return restriction;
    }

    public static Restriction gte(String columnName, Object value) {
        return new GteRestriction(columnName, value);
    }

    /**
     * >=
     *
     * @param column    列
     * @param value 值
     * @return  Restriction
     */
    public static Restriction gte(Column column, Object value) {
        GteRestriction restriction = new GteRestriction();
        restriction.setColumn(column);
        restriction.setColumnValue(value);
        return restriction;
    }

    public static Restriction lt(String columnName, Object value) {
        return new LtRestriction(columnName, value);
    }

    /**
     * <
     *
     * @param column    列
     * @param value 值
     * @return  Restriction
     */
    public static Restriction lt(Column column, Object value) {
        LtRestriction restriction = new LtRestriction();
        restriction.setColumn(column);
        restriction.setColumnValue(value);
        return restriction;
    }
    
    public static Restriction lte(String columnName, Object value) {
        return new LteRestriction(columnName, value);
    }

    /**
     * <=
     *
     * @param column    列
     * @param value 值
     * @return  Restriction
     */
    public static Restriction lte(Column column, Object value) {
        LteRestriction restriction = new LteRestriction();
        restriction.setColumn(column);
        restriction.setColumnValue(value);
        return restriction;
    }
    
    public static Restriction neq(String columnName, Object value) {
        return new NeqRestriction(columnName, value);
    }

    /**
     * !=
     *
     * @param column    列
     * @param value 值
     * @return  Restriction
     */
    public static Restriction neq(Column column, Object value) {
        NeqRestriction restriction = new NeqRestriction();
        restriction.setColumn(column);
        restriction.setColumnValue(value);
        return restriction;
    }
    
    public static Restriction ineq(String columnName, Object value) {
        // Uses the same case-insensitive chaining as ieq, applied to inequality.
        return new NeqRestriction(columnName, value).ignoreCase();
    }
    
    public static Restriction like(String columnName, Object value) {
        return new LikeRestriction(columnName, value);
    }

    /**
     * like/匹配
     *
     * @param column    列
     * @param value 值
     * @return  Restriction
     */
    public static Restriction like(Column column, Object value) {
        LikeRestriction restriction = new LikeRestriction();
        restriction.setColumn(column);
        restriction.setColumnValue(value);
        return restriction;
    }
    
    public static Restriction ilike(String columnName, Object value) {
        // The like counterpart of ieq; ieq, ineq and ilike have no Column overloads.
        return new LikeRestriction(columnName, value).ignoreCase();
    }
    
    public static Restriction startWith(String columnName, Object value) {
        return new StartWithRestriction(columnName, value);
    }

    /**
     * start with/前匹配
     *
     * @param column    列
     * @param value 值
     * @return  Restriction
     */
    public static Restriction startWith(Column column, Object value) {
        StartWithRestriction restriction = new StartWithRestriction();
        restriction.setColumn(column);
        restriction.setColumnValue(value);
        return restriction;
    }
    
    public static Restriction endWith(String columnName, Object value) {
        return new EndWithRestriction(columnName, value);
    }

    /**
     * end with/后匹配
     *
     * @param column    列
     * @param value 值
     * @return  Restriction
     */
    public static Restriction endWith(Column column, Object value) {
        EndWithRestriction restriction = new EndWithRestriction();
        restriction.setColumn(column);
        restriction.setColumnValue(value);
        return restriction;
    }
    
    public static Restriction in(String columnName, Set<?> set) {
        // The set is passed on as given; an empty or null set is not checked here.
        return new InRestriction(columnName, set);
    }

    /**
     * in/集合
     *
     * @param column    列
     * @param set   值集合
     * @return  Restriction
     */
    public static Restriction in(Column column, Set<?> set) {
        InRestriction restriction = new InRestriction();
        restriction.setColumn(column);
        // Sets go through setColumnValues rather than setColumnValue, which matches
        // getColumnValues on the Restriction interface.
        restriction.setColumnValues(set);
        return restriction;
    }

    public static Restriction inQuery(String columnName, SubQuery query) {
        return new InSubQueryRestriction(columnName, query);
    }

    /**
     * in子查询
     *
     * @param column    列
     * @param query 子查询
     * @return  Restriction
     */
    public static Restriction inQuery(Column column, SubQuery query) {
        InSubQueryRestriction restriction = new InSubQueryRestriction();
        restriction.setColumn(column);
        // Unlike in, the subquery is stored as the single column value, so it is read back through
        // getColumnValue.
        restriction.setColumnValue(query);
        return restriction;
    }

    public static Restriction notIn(String columnName, Set<?> set) {
        // The negated counterpart of in; both of its forms are built exactly like those of in.
        return new NotInRestriction(columnName, set);
    }

    /**
     * 不在给定集合内
     *
     * @param column    列
     * @param set   值集合
     * @return  Restriction
     */
    public static Restriction notIn(Column column, Set<?> set) {
        NotInRestriction restriction = new NotInRestriction();
        restriction.setColumn(column);
        restriction.setColumnValues(set);
        return restriction;
    }

    public static Restriction notInQuery(String columnName, SubQuery query) {
        return new NotInSubQueryRestriction(columnName, query);
    }

    /**
     * 不在给定子查询结果内
     *
     * @param column    列
     * @param query 子查询
     * @return  Restriction
     */
    public static Restriction notInQuery(Column column, SubQuery query) {
        NotInSubQueryRestriction restriction = new NotInSubQueryRestriction();
        restriction.setColumn(column);
        // As in inQuery, the subquery becomes the single column value.
        restriction.setColumnValue(query);
        return restriction;
    }

    public static Restriction or(Restriction... restrictions) {
        // Arrays.asList wraps the varargs array without copying, giving a fixed-size list backed
        // by that array. Calling or() with no arguments passes an empty list.
        return new OrRestriction(java.util.Arrays.asList(restrictions));
    }

    public static Restriction or(List<Restriction> restrictionList) {
        // List form of or, for when the number of parts is known only at run time.
        return new OrRestriction(restrictionList);
    }

    public static Restriction and(Restriction... restrictions) {
        // Uses the same array-backed, fixed-size list as the varargs or; calling and() with no
        // arguments passes an empty list.
        return new AndRestriction(java.util.Arrays.asList(restrictions));
    }

    public static Restriction and(List<Restriction> restrictionList) {
        return new AndRestriction(restrictionList);
    }

    public static Restriction not(Restriction restriction) {
        // Always wraps the given restriction in a new negation, so applying not twice nests two
        // wrappers rather than cancelling them out.
        return new NotRestriction(restriction);
    }
}
