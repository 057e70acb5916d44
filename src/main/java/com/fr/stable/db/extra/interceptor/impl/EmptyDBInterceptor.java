/*
 * A pass-through DBInterceptor: the Hibernate callbacks keep EmptyInterceptor's behaviour, and
 * both query hooks return the very object they receive.
 */
package com.fr.stable.db.extra.interceptor.impl;

import com.fr.stable.db.extra.interceptor.DBInterceptor;
import com.fr.third.org.hibernate.Criteria;
import com.fr.third.org.hibernate.EmptyInterceptor;
import com.fr.third.org.hibernate.Query;

/**
 * 什么都不改变的拦截器, 没有配置拦截器时使用
 */
public class EmptyDBInterceptor extends EmptyInterceptor implements DBInterceptor {

    private static final long serialVersionUID = -4212309543286157217L;

    /**
     * A single shared instance is enough because the class declares no instance fields.
     */
    public static final DBInterceptor INSTANCE = new EmptyDBInterceptor();

    /**
     * The constructor is protected, so subclasses can override single callbacks and inherit the
     * pass-through rest.
     */
    protected EmptyDBInterceptor() {
    }

    @Override
    public Criteria onCreateCriteria(Criteria criteria) {
        return criteria;
    }

    @Override
    public Query onCreateQuery(Query query) {
        return query;
    }
}
