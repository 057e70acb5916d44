package com.fr.config.auth;

import com.fr.config.Configuration;
import com.fr.config.entity.ClassHelper;
import com.fr.config.entity.Entity;
import com.fr.config.entity.XmlEntity;

/**
 * 修改权限拦截器
 */
public interface ConfigAuthChecker {


    /**
     * check
     *
     * @param clazz 配置类型
     */
    void check(Class<? extends Configuration> clazz);

    /**
     * 校验需要修改的实体
     *
     * @param entity 实体
     */
    void check(Entity entity);

    /**
     * 校验需要修改的实体
     *
     * @param helper 实体
     */
    void check(ClassHelper helper);

    /**
     * 校验需要修改的实体
     *
     * @param entity 实体
     */
    void check(XmlEntity entity);
}
