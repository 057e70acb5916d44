package com.fr.stable.db.extra.interceptor;

import com.fr.third.org.hibernate.Criteria;
import com.fr.third.org.hibernate.Interceptor;
import com.fr.third.org.hibernate.Query;

/**
 * 数据库会话的拦截器, 除Hibernate的拦截点外, 还可以包装会话创建的查询
 */
public interface DBInterceptor extends Interceptor {

    /**
     * 会话创建条件查询时调用
     *
     * @param criteria 条件查询
     * @return 实际使用的条件查询
     */
    Criteria onCreateCriteria(Criteria criteria);

    /**
     * 会话创建HQL查询时调用
     *
     * @param query 查询
     * @return 实际使用的查询
     */
    Query onCreateQuery(Query query);
}
