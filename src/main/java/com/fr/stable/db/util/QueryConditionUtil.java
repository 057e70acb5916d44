/*
 * Builds Hibernate HQL delete and select queries for one entity class from a Restriction tree and
 * a QueryCondition. The public methods write a statement prefix that aliases the entity as "t",
 * then parseRestriction2Hql recursively appends WHERE text while pushing each bound value onto one
 * shared list. The list index of each value becomes its positional placeholder "?n", so text and
 * list must grow in lockstep. After the session creates the Query, each value is bound under its
 * index as a string, and paging is applied last. Property names are checked by checkPropertyName
 * before being spliced into the text, except an empty restriction column name or a "*" column.
 */
package com.fr.stable.db.util;

import com.fr.stable.StringUtils;
import com.fr.stable.db.session.DBSession;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionFactory;
import com.fr.stable.query.restriction.impl.EqRestriction;
import com.fr.stable.query.restriction.impl.LikeRestriction;
import com.fr.stable.query.restriction.impl.NeqRestriction;
import com.fr.stable.query.sort.SortItem;
import com.fr.third.org.hibernate.Query;
import com.fr.third.org.hibernate.criterion.Criterion;
import com.fr.third.org.hibernate.criterion.Restrictions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class QueryConditionUtil {

    /**
     * Largest number of values written into a single in (...) list; larger sets are split into
     * chunks of this size.
     */
    private static final int IN_CONDITION_COUNT = 1000;
    /**
     * Alias given to the entity in every generated statement, including subqueries; every property
     * reference is written as "t.<name>".
     */
    private static final String HQL_TABLE_INSTANCE = "t";

    /**
     * WHERE is written unconditionally here, unlike the projection query, so a restriction is
     * required; a null one fails at getColumnName.
     */
    public static Query createHqlDeleteQuery(DBSession session, Class entityClass, Restriction restriction) throws Exception {
        List<Object> params = new ArrayList<Object>();
        StringBuilder hqlBuilder = new StringBuilder()
                .append("DELETE FROM ").append(entityClass.getName()).append(" ").append(HQL_TABLE_INSTANCE)
                .append(" WHERE ");
        parseRestriction2Hql(restriction, hqlBuilder, params);
        String hql = hqlBuilder.toString();
        Query query = session.createHibernateQuery(hql);
        for (int i = 0; i < params.size(); i++) {
            Object param = params.get(i);
            // Each value is named by its list index, matching the "?n" placeholders emitted while
            // parsing; the third value collected is bound as "2" for "?2".
            query.setParameter(i + "", param);
        }
        return query;
    }

    /**
     * Null or empty columns omit the SELECT clause, so whole entities are returned; otherwise
     * columns are comma-joined, e.g. a count of id plus name gives "SELECT count(t.id),t.name FROM
     * ...". The condition must be non-null.
     */
    public static Query createHqlProjectionQuery(DBSession session, Class entityClass, DataColumn[] columns, QueryCondition condition) throws Exception {
        List<Object> params = new ArrayList<Object>();
        StringBuilder hqlBuilder = new StringBuilder();

        if (columns != null && columns.length > 0) {
            hqlBuilder.append("SELECT ");
            for (int i = 0; i < columns.length; i++) {
                DataColumn column = columns[i];
                if (i > 0) {
                    hqlBuilder.append(",");
                }
                parseColumn2Hql(hqlBuilder, column);
            }
            hqlBuilder.append(" ");
        }

        hqlBuilder.append("FROM ");
        hqlBuilder.append(entityClass.getName());
        hqlBuilder.append(" ");
        hqlBuilder.append(HQL_TABLE_INSTANCE);

        if (condition.isRestrictionValid()) {
            // Parsed into a separate builder so WHERE is added only when the restriction produced
            // text; a restriction type reaching the default branch emits nothing.
            StringBuilder conditionBuilder = new StringBuilder();
            parseRestriction2Hql(condition.getRestriction(), conditionBuilder, params);
            if (conditionBuilder.length() > 0) {
                hqlBuilder.append(" WHERE ").append(conditionBuilder);
            }
        }

        if (condition.isSortValid()) {
            hqlBuilder.append(" ORDER BY ");
            for (int i = 0; i < condition.getSortList().size(); i++) {
                SortItem item = condition.getSortList().get(i);
                if (i > 0) {
                    hqlBuilder.append(",");
                }
                // Sort names are spliced into the text rather than bound, which is why they are
                // validated.
                hqlBuilder.append(HQL_TABLE_INSTANCE).append(".").append(checkPropertyName(item.getColumnName()));
                if (item.isDesc()) {
                    hqlBuilder.append(" DESC");
                } else {
                    hqlBuilder.append(" ASC");
                }
            }
            hqlBuilder.append(" ");
        }

        String hql = hqlBuilder.toString();
        Query query = session.createHibernateQuery(hql);
        for (int i = 0; i < params.size(); i++) {
            Object param = params.get(i);
            query.setParameter(i + "", param);
        }

        // skip and count are narrowed to int for Hibernate's first-result and max-results.
        if (condition.isCountLimitValid()) {
            query.setFirstResult((int) condition.getSkip());
            query.setMaxResults((int) condition.getCount());
        }
        return query;
    }

    /**
     * Same as a projection query with no columns, so rows come back as whole entities.
     */
    public static Query createHqlQuery(DBSession session, Class entityClass, QueryCondition condition) throws Exception {
        return createHqlProjectionQuery(session, entityClass, null, condition);
    }

    /**
     * Each placeholder number is taken from params.size() just before the value is added, so
     * numbering stays contiguous across the whole tree, including nested AND/OR, NOT, chunked IN
     * lists and subqueries.
     */
    private static void parseRestriction2Hql(Restriction restriction, StringBuilder hqlBuilder, List<Object> params) {
        String name = restriction.getColumnName();
        // Validated only when non-empty; the returned value is discarded because the check works
        // by throwing.
        if (StringUtils.isNotEmpty(name)) {
            checkPropertyName(name);
        }
        Object value = restriction.getColumnValue();
        Set values = restriction.getColumnValues();
        switch (restriction.getType()) {
            case EQ:
                // A null value becomes "is null" with no parameter, since "= null" never matches
                // in SQL. Example: name "age", value 5, two params already collected gives
                // "t.age=?2 ".
                Object[] eq = dealWithCase(name, value, ((EqRestriction) restriction).isIgnoreCase());
                hqlBuilder.append(eq[0]);
                if (value == null) {
                    hqlBuilder.append(" is null ");
                    break;
                }
                hqlBuilder.append("=?").append(params.size()).append(" ");
                params.add(eq[1]);
                break;
            case NEQ:
                Object[] neq = dealWithCase(name, value, ((NeqRestriction) restriction).isIgnoreCase());
                hqlBuilder.append(neq[0]);
                if (value == null) {
                    hqlBuilder.append(" is not null ");
                    break;
                }
                hqlBuilder.append("<>?").append(params.size()).append(" ");
                params.add(neq[1]);
                break;
            case GT:
                // Range comparisons apply no case folding and bind the value as given.
                hqlBuilder.append(HQL_TABLE_INSTANCE + "." + name);
                hqlBuilder.append(">?").append(params.size()).append(" ");
                params.add(value);
                break;
            case GTE:
                hqlBuilder.append(HQL_TABLE_INSTANCE + "." + name);
                hqlBuilder.append(">=?").append(params.size()).append(" ");
                params.add(value);
                break;
            case LT:
                hqlBuilder.append(HQL_TABLE_INSTANCE + "." + name);
                hqlBuilder.append("<?").append(params.size()).append(" ");
                params.add(value);
                break;
            case LTE:
                hqlBuilder.append(HQL_TABLE_INSTANCE + "." + name);
                hqlBuilder.append("<=?").append(params.size()).append(" ");
                params.add(value);
                break;
            case IN:
                // An empty IN set is always false (1=2), while an empty NOT IN below is always
                // true (1=1).
                if (values == null || values.size() <= 0) {
                    hqlBuilder.append("1=2 ");
                    break;
                }
                // large value sets are split into chunks joined by OR to stay under the IN list limit
                if (values.size() > IN_CONDITION_COUNT) {
                    // Example: 2500 values become chunks of 1000, 1000 and 500, written as "(t.x
                    // in (...) OR t.x in (...) OR t.x in (...)) ".
                    List<Restriction> restrictions = new ArrayList<Restriction>();
                    List<Set<Object>> lists = splitSet(values, IN_CONDITION_COUNT);
                    for (Set<Object> set : lists) {
                        restrictions.add(RestrictionFactory.in(name, set));
                    }
                    parseAndOr2Hql(hqlBuilder, restrictions, "OR", params);
                } else {
                    hqlBuilder.append(HQL_TABLE_INSTANCE + "." + name);
                    hqlBuilder.append(" in (");
                    parseInStringList(hqlBuilder, values, params);
                    hqlBuilder.append(") ");
                }
                break;
            case NIN:
                if (values == null || values.size() <= 0) {
                    hqlBuilder.append("1=1 ");
                    break;
                }
                if (values.size() > IN_CONDITION_COUNT) {
                    List<Restriction> restrictions = new ArrayList<Restriction>();
                    List<Set<Object>> lists = splitSet(values, IN_CONDITION_COUNT);
                    for (Set<Object> set : lists) {
                        restrictions.add(RestrictionFactory.notIn(name, set));
                    }
                    // Chunks are joined with AND because a value must be absent from every chunk.
                    parseAndOr2Hql(hqlBuilder, restrictions, "AND", params);
                } else {
                    hqlBuilder.append(HQL_TABLE_INSTANCE + "." + name);
                    hqlBuilder.append(" not in (");
                    parseInStringList(hqlBuilder, values, params);
                    hqlBuilder.append(") ");
                }
                break;
            case INQ:
                // Without a SubQuery value, INQ yields false (1=2) and NINQ below yields true
                // (1=1), matching the empty IN and NOT IN cases.
                if (!(value instanceof SubQuery)) {
                    hqlBuilder.append("1=2 ");
                    break;
                }
                hqlBuilder.append(HQL_TABLE_INSTANCE + "." + name);
                hqlBuilder.append(" in (");
                // The subquery writes into the same params list, so its placeholders continue the
                // outer numbering.
                parseSubQuery2Hql(hqlBuilder, (SubQuery) value, params);
                hqlBuilder.append(") ");
                break;
            case NINQ:
                if (!(value instanceof SubQuery)) {
                    hqlBuilder.append("1=1 ");
                    break;
                }
                hqlBuilder.append(HQL_TABLE_INSTANCE + "." + name);
                hqlBuilder.append(" not in (");
                parseSubQuery2Hql(hqlBuilder, (SubQuery) value, params);
                hqlBuilder.append(") ");
                break;
            case LIKE:
                // Case folding happens before escaping, and the escape character is declared in
                // the HQL. Example: "50%_a" is bound as "%50/%/_a%", so the % and _ are matched
                // literally.
                Object[] like = dealWithCase(name, value, ((LikeRestriction) restriction).isIgnoreCase());
                hqlBuilder.append(like[0]);
                hqlBuilder.append(" like ?").append(params.size()).append(" escape '/' ");
                params.add("%" + replaceKeyword(like[1]) + "%");
                break;
            case STARTWITH:
                // STARTWITH and ENDWITH neither escape the value nor declare an escape character,
                // so % or _ inside the value act as wildcards.
                hqlBuilder.append(HQL_TABLE_INSTANCE + "." + name);
                hqlBuilder.append(" like ?").append(params.size()).append(" ");
                params.add(value + "%");
                break;
            case ENDWITH:
                hqlBuilder.append(HQL_TABLE_INSTANCE + "." + name);
                hqlBuilder.append(" like ?").append(params.size()).append(" ");
                params.add("%" + value);
                break;
            case AND:
                List<Restriction> childRestrictions1 = restriction.getChildRestrictions();
                // An empty child list yields 1=1 for AND and likewise for OR below, so an empty OR
                // matches every row.
                if (childRestrictions1.isEmpty()) {
                    hqlBuilder.append("1=1 ");
                } else {
                    parseAndOr2Hql(hqlBuilder, childRestrictions1, "AND", params);
                }
                break;
            case OR:
                List<Restriction> childRestrictions2 = restriction.getChildRestrictions();
                if (childRestrictions2.isEmpty()) {
                    hqlBuilder.append("1=1 ");
                } else {
                    parseAndOr2Hql(hqlBuilder, childRestrictions2, "OR", params);
                }
                break;
            case NOT:
                // The negated restriction is carried as the column value; anything else yields
                // 1=1.
                if (value instanceof Restriction) {
                    hqlBuilder.append("not (");
                    parseRestriction2Hql((Restriction) value, hqlBuilder, params);
                    hqlBuilder.append(") ");
                } else {
                    hqlBuilder.append("1=1 ");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Splitting with limit -1 keeps empty pieces, so "a.b" passes while "a..b", ".a", "a." and "a
     * b" throw. Returns the name unchanged so it can be appended inline.
     */
    private static String checkPropertyName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Invalid property name: null");
        }
        for (String part : name.split("\\.", -1)) {
            if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
                throw new IllegalArgumentException("Invalid property name: " + name);
            }
            for (int i = 1; i < part.length(); i++) {
                if (!Character.isJavaIdentifierPart(part.charAt(i))) {
                    throw new IllegalArgumentException("Invalid property name: " + name);
                }
            }
        }
        return name;
    }

    private static Object replaceKeyword(Object keyword) {
        if (keyword instanceof String) {
            // The slash is doubled first; otherwise the slashes added before % and _ would be
            // doubled too.
            return keyword.toString()
                    .replaceAll("/", "//")
                    .replaceAll("%", "/%")
                    .replaceAll("_", "/_");
        }
        return keyword;
    }

    /**
     * Returns the left-hand expression and the value to bind. Only String values are folded: with
     * ignoreCase, "t.name" and "Bob" become "LOWER(t.name)" and "bob".
     */
    private static Object[] dealWithCase(String propertyName, Object columnValue, boolean ignoreCase) {
        Object[] objects = new Object[2];
        objects[0] = HQL_TABLE_INSTANCE + "." + propertyName;
        objects[1] = columnValue;

        if (!(columnValue instanceof String)) {
            return objects;
        }

        if (ignoreCase) {
            objects[0] = "LOWER(" + HQL_TABLE_INSTANCE + "." + propertyName + ")";
            objects[1] = ((String) columnValue).toLowerCase();
        }

        return objects;
    }

    /**
     * Criteria-API form of the IN chunking: an empty set gives an SQL 1=2, a large one an OR of
     * Restrictions.in per chunk.
     */
    private static Criterion parseInRestriction(String name, Set<Object> values) {
        if (values == null || values.size() == 0) {
            return Restrictions.sqlRestriction("1=2");
        }
        if (values.size() > IN_CONDITION_COUNT) {
            List<Set<Object>> lists = splitSet(values, IN_CONDITION_COUNT);
            Criterion[] criterions = new Criterion[lists.size()];
            for (int i = 0; i < lists.size(); i++) {
                criterions[i] = Restrictions.in(name, lists.get(i));
            }
            return Restrictions.or(criterions);
        }
        return Restrictions.in(name, values);
    }

    /**
     * Fills chunks in the set's iteration order, opening a new one when the last reaches
     * splitCount; LinkedHashSet keeps that order. Example: 2001 values with splitCount 1000 give
     * sizes 1000, 1000, 1. An empty set gives an empty list.
     */
    private static List<Set<Object>> splitSet(Set<Object> values, int splitCount) {
        List<Set<Object>> setList = new ArrayList<Set<Object>>();
        for (Object value : values) {
            Set<Object> itemSet;
            if (setList.size() == 0) {
                itemSet = new LinkedHashSet<Object>();
                setList.add(itemSet);
            } else {
                itemSet = setList.get(setList.size() - 1);
            }
            if (itemSet.size() >= splitCount) {
                itemSet = new LinkedHashSet<Object>();
                setList.add(itemSet);
            }
            itemSet.add(value);
        }
        return setList;
    }

    /**
     * Each value gets its own placeholder; {a, b} with three params already collected writes
     * "?3,?4".
     */
    private static void parseInStringList(StringBuilder hqlBuilder, Set<Object> values, List<Object> params) {
        boolean first = true;
        for (Object value : values) {
            if (!first) {
                hqlBuilder.append(",");
            } else {
                first = false;
            }
            hqlBuilder.append("?").append(params.size());
            params.add(value);
        }
    }

    /**
     * The group is parenthesized so it nests correctly inside other connectives. Two EQ children
     * under AND give "(t.a=?0 AND t.b=?1 ) ". An empty list appends nothing.
     */
    private static void parseAndOr2Hql(StringBuilder hqlBuilder, List<Restriction> restrictions, String connective, List<Object> params) {
        if (restrictions == null || restrictions.isEmpty()) {
            return;
        }
        hqlBuilder.append("(");
        for (int i = 0; i < restrictions.size(); i++) {
            Restriction itemRestriction = restrictions.get(i);
            if (i > 0) {
                hqlBuilder.append(connective).append(" ");
            }
            parseRestriction2Hql(itemRestriction, hqlBuilder, params);
        }
        hqlBuilder.append(") ");
    }

    private static void parseColumn2Hql(StringBuilder hqlBuilder, DataColumn column) {
        // The function name and modifier are appended verbatim without validation. Example: func
        // "count", modifier "distinct", name "id" gives "count(distinct t.id)".
        boolean isFunc = column.getFunc() != null && StringUtils.isNotEmpty(column.getFunc().getName());
        if (isFunc) {
            hqlBuilder.append(column.getFunc().getName()).append("(");
        }
        if (StringUtils.isNotEmpty(column.getModifier())) {
            hqlBuilder.append(column.getModifier()).append(" ");
        }
        if ("*".equals(column.getName())) {
            hqlBuilder.append("*");
        } else {
            hqlBuilder.append(HQL_TABLE_INSTANCE).append(".").append(checkPropertyName(column.getName()));
        }
        if (isFunc) {
            hqlBuilder.append(")");
        }
    }

    /**
     * The inner query reuses the alias "t", so property names in its restriction refer to the
     * subquery's entity. An empty parsed restriction adds no WHERE.
     */
    private static void parseSubQuery2Hql(StringBuilder hqlBuilder, SubQuery subQuery, List<Object> params) {
        hqlBuilder.append("SELECT ");
        parseColumn2Hql(hqlBuilder, subQuery.getColumn());
        hqlBuilder.append(" FROM ").append(subQuery.getEntityClass().getName()).append(" ").append(HQL_TABLE_INSTANCE);
        if (subQuery.getRestriction() != null) {
            StringBuilder conditionBuilder = new StringBuilder();
            parseRestriction2Hql(subQuery.getRestriction(), conditionBuilder, params);
            if (conditionBuilder.length() > 0) {
                hqlBuilder.append(" WHERE ").append(conditionBuilder);
            }
        }
    }
}
