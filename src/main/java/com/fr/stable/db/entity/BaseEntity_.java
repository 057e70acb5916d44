/*
 * JPA static metamodel for BaseEntity, giving queries a typed reference to the id attribute; the
 * persistence provider populates the static field.
 */
package com.fr.stable.db.entity;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(BaseEntity.class)
public abstract class BaseEntity_ {
    public static volatile SingularAttribute<BaseEntity, String> id;
}
