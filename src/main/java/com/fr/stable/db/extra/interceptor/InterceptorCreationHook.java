/*
 * When a session factory is created, puts the shared EmptyStringConvertInterceptor instance on the
 * creation option if the option has none yet. The Hibernate configuration passed in is never read.
 */
package com.fr.stable.db.extra.interceptor;

import com.fr.stable.db.extra.DBCreationHook;
import com.fr.stable.db.extra.interceptor.impl.EmptyStringConvertInterceptor;
import com.fr.stable.db.option.DBCreationOption;
import com.fr.third.org.hibernate.cfg.Configuration;

/**
 * 创建会话工厂时设置拦截器: 空字符串转换, 使空字符串在各种数据库中都能原样存取
 * (有的数据库把空字符串存为null)。已设置拦截器时不覆盖。
 */
public class InterceptorCreationHook implements DBCreationHook {

    @Override
    public void onCreateSessionFactory(DBCreationOption option, Configuration configuration) {
        if (option.getInterceptor() == null) {
            option.setInterceptor(EmptyStringConvertInterceptor.INSTANCE);
        }
    }
}
