/*
 * Replaces empty strings with a fixed marker string on the way into the database, and turns that
 * marker back into an empty string when entity state is loaded. Entity saves and updates are
 * handled in onSave and onFlushDirty, and loads in onLoad. All of them work on the Hibernate state
 * array in place. Queries and criteria are handled by wrapping: onCreateQuery and onCreateCriteria
 * return delegating wrappers whose parameter setters and criterion values swap "" for the marker
 * before the delegate sees them. Each wrapper rewraps the objects returned by fluent calls, so
 * chained calls keep converting.
 */
package com.fr.stable.db.extra.interceptor.impl;

import com.fr.invoke.Reflect;
import com.fr.stable.db.extra.interceptor.DBInterceptor;
import com.fr.third.org.hibernate.CacheMode;
import com.fr.third.org.hibernate.Criteria;
import com.fr.third.org.hibernate.FetchMode;
import com.fr.third.org.hibernate.FlushMode;
import com.fr.third.org.hibernate.HibernateException;
import com.fr.third.org.hibernate.LockMode;
import com.fr.third.org.hibernate.LockOptions;
import com.fr.third.org.hibernate.Query;
import com.fr.third.org.hibernate.ScrollMode;
import com.fr.third.org.hibernate.ScrollableResults;
import com.fr.third.org.hibernate.criterion.CriteriaQuery;
import com.fr.third.org.hibernate.criterion.Criterion;
import com.fr.third.org.hibernate.criterion.Order;
import com.fr.third.org.hibernate.criterion.Projection;
import com.fr.third.org.hibernate.engine.spi.TypedValue;
import com.fr.third.org.hibernate.sql.JoinType;
import com.fr.third.org.hibernate.transform.ResultTransformer;
import com.fr.third.org.hibernate.type.Type;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds no per-call state, so the single shared INSTANCE can serve every session; all conversion
 * state lives in the arrays and wrappers passed through it.
 */
public class EmptyStringConvertInterceptor extends EmptyDBInterceptor {

    // 空字符串在数据库中存储时使用的替代值
    private static final String EMPTY_STRING = "__Empty;String__";
    /**
     * Exposed as DBInterceptor so callers depend only on the interceptor interface, not on this
     * class.
     */
    public static final DBInterceptor INSTANCE = new EmptyStringConvertInterceptor();

    /**
     * Private so INSTANCE is the only instance.
     */
    private EmptyStringConvertInterceptor(){
    }

    /**
     * 创建Criteria时，进行包装，Criterion条件赋值时，将空字符串转化为特殊字符
     *
     * @param criteria 原始的criteria
     * @return criteria
     */
    @Override
    public Criteria onCreateCriteria(Criteria criteria) {
        // Every Criteria built through this interceptor is wrapped, so criteria added later via
        // add or createAlias have their empty-string values converted when Hibernate asks for
        // their typed values.
        return new WrappedCriteria(criteria);
    }

    /**
     * 创建Query时，进行包装，set参数时，将空字符串转化为特殊字符
     *
     * @param query 原始的query
     * @return query
     */
    @Override
    public Query onCreateQuery(Query query) {
        // The wrapper converts at the moment a parameter is bound, so values bound before this
        // point on the raw query are not converted.
        return new WrappedQuery(query);
    }

    /**
     * update时，将空字符串转化为特殊字符
     *
     * @param entity        修改的实体
     * @param id            修改的实体的id
     * @param state         新的属性值
     * @param previousState 旧的属性值
     * @param propertyNames 属性名
     * @param types         属性值类型
     * @return 是否修改了属性值
     */
    @Override
    public boolean onFlushDirty(Object entity, Serializable id, Object[] state, Object[] previousState, String[] propertyNames, Type[] types) {
        // Only state is rewritten; previousState is left as is, so Hibernate's dirty comparison
        // still sees the values it had before the marker was written.
        boolean result = false;
        // Types, state and propertyNames are parallel arrays indexed alike. Example: types
        // {string, integer}, state {"", 5} becomes {marker, 5} and the method returns true. With
        // {"a", 5} nothing changes and it returns false.
        for (int i = 0; i < types.length; i++) {
            if ("string".equalsIgnoreCase(types[i].getName()) && "".equals(state[i])) {
                state[i] = EMPTY_STRING;
                result = true;
            }
        }
        // True tells the caller the state array was changed and must be used in place of the
        // entity's own values.
        return result;
    }

    /**
     * 读取数据库后，将特殊字符转化为空字符串
     *
     * @param entity        读取的实体
     * @param id            读取的实体的id
     * @param state         新的属性值
     * @param propertyNames 属性名
     * @param types         属性值类型
     * @return 是否修改了属性值
     */
    @Override
    public boolean onLoad(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        // This is the reverse of onSave and onFlushDirty. A column read back as the marker becomes
        // "" in the state that Hibernate copies into the entity. A null column stays null, because
        // equals(null) is false.
        boolean result = false;
        for (int i = 0; i < types.length; ++i) {
            // Any stored string equal to the marker is read back as "", whether it was written by
            // this interceptor or not.
            if ("string".equalsIgnoreCase(types[i].getName()) && EMPTY_STRING.equals(state[i])) {
                state[i] = "";
                result = true;
            }
        }
        return result;
    }

    /**
     * 保存时，将空字符串转化为特殊字符
     *
     * @param entity        保存的实体
     * @param id            保存的实体的id
     * @param state         保存的实体的属性值
     * @param propertyNames 属性名
     * @param types         属性值类型
     * @return 是否修改了属性值
     */
    @Override
    public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        // This is the same rule as onFlushDirty, applied to new entities. Only properties whose
        // Hibernate type name is "string" (any case) and whose value is exactly "" are replaced.
        // Null and whitespace values are kept.
        boolean result = false;
        for (int i = 0; i < types.length; ++i) {
            if ("string".equalsIgnoreCase(types[i].getName()) && "".equals(state[i])) {
                state[i] = EMPTY_STRING;
                result = true;
            }
        }
        return result;
    }

    /**
     * Delegates every Criteria call to the wrapped instance. Only criteria passed to add,
     * createAlias or createCriteria are changed, by wrapping them in WrappedCriterion. Results are
     * returned as the delegate gives them.
     */
    private static class WrappedCriteria implements Criteria {

        /**
         * The delegate that all calls go to. checkWrap compares returned objects against it by
         * identity.
         */
        private Criteria criteria;

        public WrappedCriteria(Criteria criteria) {
            this.criteria = criteria;
        }

        @Override
        public String getAlias() {
            // Read-only calls return the delegate's answer directly with no wrapping.
            return this.criteria.getAlias();
        }

        @Override
        public Criteria setProjection(Projection projection) {
            return checkWrap(criteria.setProjection(projection));
        }

        @Override
        public Criteria add(Criterion criterion) {

            // The criterion is wrapped before the delegate stores it, so its values are converted
            // later, when SQL parameters are collected.
            return checkWrap(criteria.add(dealWithCriterion(criterion)));
        }

        @Override
        public Criteria addOrder(Order order) {
            // Orders, projections, modes and limits carry no bound string values here, so they are
            // forwarded unchanged and only the returned Criteria is rewrapped.
            return checkWrap(criteria.addOrder(order));
        }

        @Override
        public Criteria setFetchMode(String s, FetchMode fetchMode) throws HibernateException {
            return checkWrap(criteria.setFetchMode(s, fetchMode));
        }

        @Override
        public Criteria setLockMode(LockMode lockMode) {
            return checkWrap(criteria.setLockMode(lockMode));
        }

        @Override
        public Criteria setLockMode(String s, LockMode lockMode) {
            return checkWrap(criteria.setLockMode(s, lockMode));
        }

        @Override
        public Criteria createAlias(String s, String s1) throws HibernateException {
            return checkWrap(criteria.createAlias(s, s1));
        }

        @Override
        public Criteria createAlias(String associationPath, String alias, JoinType joinType) throws HibernateException {
            return checkWrap(criteria.createAlias(associationPath, alias, joinType));
        }

        public Criteria createAlias(String associationPath, String alias, int joinType) throws HibernateException {
            return checkWrap(criteria.createAlias(associationPath, alias, joinType));
        }

        @Override
        public Criteria createAlias(String associationPath, String alias, JoinType joinType, Criterion criterion)
                throws HibernateException {
            // The join criterion is wrapped like one passed to add, so its empty-string values are
            // converted too.
            return checkWrap(criteria.createAlias(associationPath, alias, joinType, dealWithCriterion(criterion)));
        }

        public Criteria createAlias(String associationPath, String alias, int joinType, Criterion criterion) throws HibernateException {
            return checkWrap(criteria.createAlias(associationPath, alias, joinType, dealWithCriterion(criterion)));
        }

        @Override
        public Criteria createCriteria(String s) throws HibernateException {
            // createCriteria returns a sub-criteria that is a different object from the delegate.
            // checkWrap therefore wraps it, so that criteria added to the sub-criteria are also
            // converted.
            return checkWrap(criteria.createCriteria(s));
        }

        @Override
        public Criteria createCriteria(String associationPath, JoinType joinType) throws HibernateException {
            return checkWrap(criteria.createCriteria(associationPath, joinType));
        }

        public Criteria createCriteria(String associationPath, int joinType) throws HibernateException {
            return checkWrap(criteria.createCriteria(associationPath, joinType));
        }

        public Criteria createCriteria(String associationPath, String alias) throws HibernateException {
            return checkWrap(criteria.createCriteria(associationPath, alias));
        }

        public Criteria createCriteria(String associationPath, String alias, JoinType joinType) throws HibernateException {
            return checkWrap(criteria.createCriteria(associationPath, alias, joinType));
        }

        public Criteria createCriteria(String associationPath, String alias, int joinType) throws HibernateException {
            return checkWrap(criteria.createCriteria(associationPath, alias, joinType));
        }

        public Criteria createCriteria(String associationPath, String alias, JoinType joinType, Criterion criterion)
                throws HibernateException {
            return checkWrap(criteria.createCriteria(associationPath, alias, joinType, dealWithCriterion(criterion)));
        }

        public Criteria createCriteria(String associationPath, String alias, int joinType, Criterion criterion)
                throws HibernateException {
            return checkWrap(criteria.createCriteria(associationPath, alias, joinType, dealWithCriterion(criterion)));
        }

        @Override
        public Criteria setResultTransformer(ResultTransformer resultTransformer) {
            return checkWrap(criteria.setResultTransformer(resultTransformer));
        }

        @Override
        public Criteria setMaxResults(int i) {
            return checkWrap(criteria.setMaxResults(i));
        }

        @Override
        public Criteria setFirstResult(int i) {
            return checkWrap(criteria.setFirstResult(i));
        }

        @Override
        public boolean isReadOnlyInitialized() {
            return criteria.isReadOnlyInitialized();
        }

        @Override
        public boolean isReadOnly() {
            return criteria.isReadOnly();
        }

        @Override
        public Criteria setReadOnly(boolean b) {
            return checkWrap(criteria.setReadOnly(b));
        }

        @Override
        public Criteria setFetchSize(int i) {
            return checkWrap(criteria.setFetchSize(i));
        }

        @Override
        public Criteria setTimeout(int i) {
            return checkWrap(criteria.setTimeout(i));
        }

        @Override
        public Criteria setCacheable(boolean b) {
            return checkWrap(criteria.setCacheable(b));
        }

        @Override
        public Criteria setCacheRegion(String s) {
            return checkWrap(criteria.setCacheRegion(s));
        }

        @Override
        public Criteria setComment(String s) {
            return checkWrap(criteria.setComment(s));
        }

        @Override
        public Criteria addQueryHint(String s) {
            return checkWrap(criteria.addQueryHint(s));
        }

        @Override
        public Criteria setFlushMode(FlushMode flushMode) {
            return checkWrap(criteria.setFlushMode(flushMode));
        }

        @Override
        public Criteria setCacheMode(CacheMode cacheMode) {
            return checkWrap(criteria.setCacheMode(cacheMode));
        }

        @Override
        public List list() throws HibernateException {
            // Results are not converted back here. The marker is turned into "" only through
            // onLoad for loaded entity state.
            return criteria.list();
        }

        @Override
        public ScrollableResults scroll() throws HibernateException {
            return criteria.scroll();
        }

        @Override
        public ScrollableResults scroll(ScrollMode scrollMode) throws HibernateException {
            return criteria.scroll(scrollMode);
        }

        @Override
        public Object uniqueResult() throws HibernateException {
            return criteria.uniqueResult();
        }

        /**
         * Fluent calls usually return the delegate itself, and then this wrapper is returned so
         * the caller keeps chaining through it. A different returned object, such as a
         * sub-criteria, gets a fresh wrapper. Returning the raw object instead would let later
         * calls skip conversion.
         */
        private Criteria checkWrap(Criteria criteria) {
            if (criteria == this.criteria) {
                return this;
            }
            return new WrappedCriteria(criteria);
        }

        /**
         * A new wrapper is made for each call. It holds no state beyond the criterion, so wrapping
         * the same criterion twice only adds one more forwarding layer.
         */
        private Criterion dealWithCriterion(final Criterion criterion) {
            return new WrappedCriterion(criterion);
        }
    }

    /**
     * Delegates every Query call. String values given to the generic setParameter forms,
     * setParameters, setParameterList, both setProperties forms, setString and setText are
     * converted by dealWithString. All other setters and getters are forwarded unchanged.
     */
    private static class WrappedQuery implements Query {

        /**
         * The wrapped query. checkWrap compares returned queries against it by identity.
         */
        private Query query;

        public WrappedQuery(Query query) {
            this.query = query;
        }

        @Override
        public String getQueryString() {
            return this.query.getQueryString();
        }

        @Override
        public Integer getMaxResults() {
            return this.query.getMaxResults();
        }

        @Override
        public Query setMaxResults(int i) {
            return checkWrap(query.setMaxResults(i));
        }

        @Override
        public Integer getFirstResult() {
            return this.query.getFirstResult();
        }

        @Override
        public Query setFirstResult(int i) {
            return checkWrap(query.setFirstResult(i));
        }

        @Override
        public Query setFlushMode(FlushMode flushMode) {
            return checkWrap(query.setFlushMode(flushMode));
        }

        @Override
        public Query setCacheMode(CacheMode cacheMode) {
            return checkWrap(query.setCacheMode(cacheMode));
        }

        @Override
        public Query setCacheable(boolean b) {
            return checkWrap(query.setCacheable(b));
        }

        @Override
        public Query setCacheRegion(String s) {
            return checkWrap(query.setCacheRegion(s));
        }

        @Override
        public Query setTimeout(int i) {
            return checkWrap(query.setTimeout(i));
        }

        @Override
        public Query setFetchSize(int i) {
            return checkWrap(query.setFetchSize(i));
        }

        @Override
        public Query setReadOnly(boolean b) {
            return checkWrap(query.setReadOnly(b));
        }

        @Override
        public LockOptions getLockOptions() {
            return this.query.getLockOptions();
        }

        @Override
        public Query setLockOptions(LockOptions lockOptions) {
            return checkWrap(query.setLockOptions(lockOptions));
        }

        @Override
        public Query setLockMode(String alias, LockMode lockMode) {
            return checkWrap(query.setLockMode(alias, lockMode));
        }

        @Override
        public String getComment() {
            return this.query.getComment();
        }

        @Override
        public Query setComment(String settings) {
            return checkWrap(query.setComment(settings));
        }

        @Override
        public Query addQueryHint(String hint) {
            return checkWrap(query.addQueryHint(hint));
        }

        @Override
        public String[] getReturnAliases() {
            return this.query.getReturnAliases();
        }

        @Override
        public String[] getNamedParameters() {
            return this.query.getNamedParameters();
        }

        @Override
        public Iterator iterate() {
            // Execution methods forward directly, and their results are not converted back from
            // the marker.
            return this.query.iterate();
        }

        @Override
        public ScrollableResults scroll() {
            return this.query.scroll();
        }

        @Override
        public ScrollableResults scroll(ScrollMode scrollMode) {
            return this.query.scroll(scrollMode);
        }

        @Override
        public List list() {
            return this.query.list();
        }

        @Override
        public Object uniqueResult() {
            return this.query.uniqueResult();
        }

        @Override
        public int executeUpdate() {
            // Bound parameters were converted when they were set, so an update that writes ""
            // through a bound string stores the marker.
            return this.query.executeUpdate();
        }

        @Override
        public Query setParameter(int arg, Object val, Type type) {
            // The choice is made on the runtime class of the value, not on the Type argument. A
            // String is converted even if type names some other Hibernate type.
            Object obj = val;
            if (val instanceof String) {
                obj = dealWithString((String) val);
            }
            return checkWrap(query.setParameter(arg, obj, type));
        }

        @Override
        public Query setParameter(String asParameterName, Object val, Type type) {
            Object obj = val;
            if (val instanceof String) {
                obj = dealWithString((String) val);
            }
            return checkWrap(query.setParameter(asParameterName, obj, type));
        }

        @Override
        public Query setParameter(int i, Object o) {
            // The positional and named setParameter forms without a Type apply the same
            // String-only conversion before forwarding.
            Object val = o;
            if (val instanceof String) {
                val = dealWithString((String) val);
            }
            return checkWrap(query.setParameter(i, val));
        }

        @Override
        public Query setParameter(String s, Object o) {
            Object val = o;
            if (val instanceof String) {
                val = dealWithString((String) val);
            }
            return checkWrap(query.setParameter(s, val));
        }

        @Override
        public Query setParameters(Object[] objects, Type[] types) {
            // A new array is filled so the caller's array is not modified. Example: {"", 3, null}
            // is forwarded as {marker, 3, null}, with the types array passed through as given.
            Object[] o = new Object[objects.length];
            for (int i = 0; i < o.length; i++) {
                Object obj = objects[i];
                o[i] = obj instanceof String ? dealWithString((String) obj) : obj;
            }
            return checkWrap(query.setParameters(o, types));
        }

        @Override
        public Query setParameterList(String s, Collection collection, Type type) {
            // Any Collection, set or list, is copied into a new ArrayList in iterator order, and
            // Strings equal to "" are replaced. The caller's collection is left unchanged.
            List converted = new ArrayList();
            Iterator iterator = collection.iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                converted.add(obj instanceof String ? dealWithString((String) obj) : obj);
            }
            return checkWrap(query.setParameterList(s, converted, type));
        }

        @Override
        public Query setParameterList(String s, Collection collection) {
            List converted = new ArrayList();
            Iterator iterator = collection.iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                converted.add(obj instanceof String ? dealWithString((String) obj) : obj);
            }
            return checkWrap(query.setParameterList(s, converted));
        }

        @Override
        public Query setParameterList(String s, Object[] objects, Type type) {
            // The array forms of setParameterList copy into a fresh array just as setParameters
            // does, keeping the same length and order.
            Object[] o = new Object[objects.length];
            for (int i = 0; i < o.length; i++) {
                Object obj = objects[i];
                o[i] = obj instanceof String ? dealWithString((String) obj) : obj;
            }
            return checkWrap(query.setParameterList(s, o, type));
        }

        @Override
        public Query setParameterList(String s, Object[] objects) {
            Object[] o = new Object[objects.length];
            for (int i = 0; i < o.length; i++) {
                Object obj = objects[i];
                o[i] = obj instanceof String ? dealWithString((String) obj) : obj;
            }
            return checkWrap(query.setParameterList(s, o));
        }

        @Override
        public Query setProperties(Object obj) {
            // The bean is turned into a map of field name to value through Reflect, and the Map
            // form of setProperties on the delegate receives it. The delegate therefore never sees
            // the original object, only those field values.
            Map map = new HashMap();
            Map<String, Reflect> fields = Reflect.on(obj).fields();
            Set<String> namedParameters = fields.keySet();
            for (String named : namedParameters) {
                Reflect f = fields.get(named);
                Object val = f.get();
                // The check uses the field's declared type rather than the value, so a null String
                // field passes through dealWithString and stays null. A field declared as Object
                // that holds "" is not converted.
                map.put(named, f.type().equals(String.class) ? dealWithString((String) val) : val);
            }
            return checkWrap(query.setProperties(map));
        }

        @Override
        public Query setProperties(Map map) {
            Map converted = new HashMap();
            // Keys are copied to an array before iterating, and values are read from the original
            // map. The converted entries go into a new HashMap, so the caller's map is not
            // modified.
            Object ks[] = map.keySet().toArray();
            for (int i = 0; i < ks.length; i++) {
                Object key = ks[i];
                Object val = map.get(key);
                converted.put(key, val instanceof String ? dealWithString((String) val) : val);
            }
            return checkWrap(query.setProperties(converted));
        }

        @Override
        public Query setString(int i, String s) {
            // setString and setText are the only typed setters that convert. A null argument is
            // forwarded as null.
            return checkWrap(query.setString(i, dealWithString(s)));
        }

        @Override
        public Query setCharacter(int i, char c) {
            // Character, numeric, date and other typed setters bind no String, so they are
            // forwarded unchanged apart from rewrapping the result.
            return checkWrap(query.setCharacter(i, c));
        }

        @Override
        public Query setBoolean(int i, boolean b) {
            return checkWrap(query.setBoolean(i, b));
        }

        @Override
        public Query setByte(int i, byte b) {
            return checkWrap(query.setByte(i, b));
        }

        @Override
        public Query setShort(int i, short i1) {
            return checkWrap(query.setShort(i, i1));
        }

        @Override
        public Query setInteger(int i, int i1) {
            return checkWrap(query.setInteger(i, i1));
        }

        @Override
        public Query setLong(int i, long l) {
            return checkWrap(query.setLong(i, l));
        }

        @Override
        public Query setFloat(int i, float v) {
            return checkWrap(query.setFloat(i, v));
        }

        @Override
        public Query setDouble(int i, double v) {
            return checkWrap(query.setDouble(i, v));
        }

        @Override
        public Query setBinary(int i, byte[] bytes) {
            return checkWrap(query.setBinary(i, bytes));
        }

        @Override
        public Query setText(int i, String s) {
            // Converted the same way as setString.
            return checkWrap(query.setText(i, dealWithString(s)));
        }

        @Override
        public Query setSerializable(int i, Serializable serializable) {
            // A Serializable that happens to be a String is not converted here, since only the
            // generic setParameter forms look at the runtime class.
            return checkWrap(query.setSerializable(i, serializable));
        }

        @Override
        public Query setLocale(int i, Locale locale) {
            return checkWrap(query.setLocale(i, locale));
        }

        @Override
        public Query setBigDecimal(int i, BigDecimal bigDecimal) {
            return checkWrap(query.setBigDecimal(i, bigDecimal));
        }

        @Override
        public Query setBigInteger(int i, BigInteger bigInteger) {
            return checkWrap(query.setBigInteger(i, bigInteger));
        }

        @Override
        public Query setDate(int i, Date date) {
            return checkWrap(query.setDate(i, date));
        }

        @Override
        public Query setTime(int i, Date date) {
            return checkWrap(query.setTime(i, date));
        }

        @Override
        public Query setTimestamp(int i, Date date) {
            return checkWrap(query.setTimestamp(i, date));
        }

        @Override
        public Query setCalendar(int i, Calendar calendar) {
            return checkWrap(query.setCalendar(i, calendar));
        }

        @Override
        public Query setCalendarDate(int i, Calendar calendar) {
            return checkWrap(query.setCalendarDate(i, calendar));
        }

        @Override
        public Query setString(String s, String s1) {
            return checkWrap(query.setString(s, dealWithString(s1)));
        }

        @Override
        public Query setCharacter(String s, char c) {
            return checkWrap(query.setCharacter(s, c));
        }

        @Override
        public Query setBoolean(String s, boolean b) {
            return checkWrap(query.setBoolean(s, b));
        }

        @Override
        public Query setByte(String s, byte b) {
            return checkWrap(query.setByte(s, b));
        }

        @Override
        public Query setShort(String s, short i) {
            return checkWrap(query.setShort(s, i));
        }

        @Override
        public Query setInteger(String s, int i) {
            return checkWrap(query.setInteger(s, i));
        }

        @Override
        public Query setLong(String s, long l) {
            return checkWrap(query.setLong(s, l));
        }

        @Override
        public Query setFloat(String s, float v) {
            return checkWrap(query.setFloat(s, v));
        }

        @Override
        public Query setDouble(String s, double v) {
            return checkWrap(query.setDouble(s, v));
        }

        @Override
        public Query setBinary(String s, byte[] bytes) {
            return checkWrap(query.setBinary(s, bytes));
        }

        @Override
        public Query setText(String s, String s1) {
            return checkWrap(query.setText(s, dealWithString(s1)));
        }

        @Override
        public Query setSerializable(String s, Serializable serializable) {
            return checkWrap(query.setSerializable(s, serializable));
        }

        @Override
        public Query setLocale(String s, Locale locale) {
            return checkWrap(query.setLocale(s, locale));
        }

        @Override
        public Query setBigDecimal(String s, BigDecimal bigDecimal) {
            return checkWrap(query.setBigDecimal(s, bigDecimal));
        }

        @Override
        public Query setBigInteger(String s, BigInteger bigInteger) {
            return checkWrap(query.setBigInteger(s, bigInteger));
        }

        @Override
        public Query setDate(String s, Date date) {
            return checkWrap(query.setDate(s, date));
        }

        @Override
        public Query setTime(String s, Date date) {
            return checkWrap(query.setTime(s, date));
        }

        @Override
        public Query setTimestamp(String s, Date date) {
            return checkWrap(query.setTimestamp(s, date));
        }

        @Override
        public Query setCalendar(String s, Calendar calendar) {
            return checkWrap(query.setCalendar(s, calendar));
        }

        @Override
        public Query setCalendarDate(String s, Calendar calendar) {
            return checkWrap(query.setCalendarDate(s, calendar));
        }

        @Override
        public Query setEntity(int i, Object o) {
            // Entities are bound as given. Their own string properties are not touched by this
            // wrapper.
            return checkWrap(query.setEntity(i, o));
        }

        @Override
        public Query setEntity(String s, Object o) {
            return checkWrap(query.setEntity(s, o));
        }

        @Override
        public Query setResultTransformer(ResultTransformer resultTransformer) {
            // The transformer only changes how results are shaped. It has no effect on the
            // parameter conversion.
            return checkWrap(query.setResultTransformer(resultTransformer));
        }

        @Override
        public FlushMode getFlushMode() {
            // Getters read the delegate's settings directly. Nothing is cached in the wrapper.
            return this.query.getFlushMode();
        }

        @Override
        public CacheMode getCacheMode() {
            return this.query.getCacheMode();
        }

        @Override
        public boolean isCacheable() {
            return this.query.isCacheable();
        }

        @Override
        public String getCacheRegion() {
            return this.query.getCacheRegion();
        }

        @Override
        public Integer getTimeout() {
            return this.query.getTimeout();
        }

        @Override
        public Integer getFetchSize() {
            return this.query.getFetchSize();
        }

        @Override
        public boolean isReadOnly() {
            return this.query.isReadOnly();
        }

        @Override
        public Type[] getReturnTypes() {
            return this.query.getReturnTypes();
        }

        /**
         * Same identity rule as WrappedCriteria.checkWrap: if the delegate returns itself, the
         * caller keeps this wrapper, and any other returned query is wrapped anew so its setters
         * keep converting.
         */
        private Query checkWrap(Query query) {
            if (query == this.query) {
                return this;
            }
            return new WrappedQuery(query);
        }

        /**
         * Only the exact empty string is replaced. Null, " " and every other value are returned
         * unchanged. Example: "" gives the marker, and "a" gives "a".
         */
        private String dealWithString(String string) {
            String result = string;
            if ("".equals(string)) {
                result = EMPTY_STRING;
            }
            return result;
        }
    }

    /**
     * Wraps a single criterion so that the SQL it produces is unchanged and only the values bound
     * to its parameters are converted.
     */
    private static class WrappedCriterion implements Criterion {
        private Criterion criterion;

        public WrappedCriterion(Criterion criterion) {
            this.criterion = criterion;
        }

        @Override
        public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
            // The SQL text is left unchanged. Only the bound values differ, so the placeholders
            // keep matching the typed values returned below.
            return criterion.toSqlString(criteria, criteriaQuery);
        }

        @Override
        public TypedValue[] getTypedValues(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
            // The array comes from the delegate and is changed in place, one element at a time. A
            // null array is returned as null.
            TypedValue[] typedValues = criterion.getTypedValues(criteria, criteriaQuery);
            //typedValue属性不能直接修改，只能重新new一个
            if (typedValues != null) {
                for (int i = 0; i < typedValues.length; i++) {
                    TypedValue typedValue = typedValues[i];
                    // The rule matches the entity hooks: the type name must be "string" in any
                    // case and the value must be exactly "". Other types, and values that are null
                    // or non-empty, keep their original TypedValue.
                    if ("string".equalsIgnoreCase(typedValue.getType().getName()) && "".equals(typedValue.getValue())) {
                        typedValues[i] = new TypedValue(typedValue.getType(), EMPTY_STRING);
                    }
                }
            }
            // The returned array has the same length and order as the delegate's, so each value
            // still lines up with its placeholder in toSqlString.
            return typedValues;
        }
    }
}
