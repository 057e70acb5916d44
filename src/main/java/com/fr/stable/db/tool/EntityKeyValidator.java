/*
 * Accepts a class only if it is non-null and annotated with Entity, so a null argument yields
 * false instead of an exception.
 */
package com.fr.stable.db.tool;

import com.fr.stable.Validator;
import com.fr.third.javax.persistence.Entity;

/**
 * 校验注册为数据库实体的类: 必须带有@Entity注解
 */
public class EntityKeyValidator implements Validator<Class> {

    @Override
    public boolean validate(Class value) {
        return value != null && value.isAnnotationPresent(Entity.class);
    }
}
