/*
 * JPA static metamodel for ConsumePoint: the persistence provider fills these static attributes
 * when it initializes, and criteria queries use them to refer to entity fields with checked types.
 * Attribute types follow the entity fields, so the long columns time, finish, consume and memory
 * appear as Long and source as Integer.
 */
package com.fr.intelli.record;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ConsumePoint.class)
public abstract class ConsumePoint_ {
    public static volatile SingularAttribute<ConsumePoint, Long> memory;
    public static volatile SingularAttribute<ConsumePoint, String> ip;
    public static volatile SingularAttribute<ConsumePoint, Long> consume;
    public static volatile SingularAttribute<ConsumePoint, Integer> source;
    public static volatile SingularAttribute<ConsumePoint, String> title;
    public static volatile SingularAttribute<ConsumePoint, String> body;
    public static volatile SingularAttribute<ConsumePoint, String> type;
    public static volatile SingularAttribute<ConsumePoint, Object> bodyObject;
    public static volatile SingularAttribute<ConsumePoint, Long> finish;
    public static volatile SingularAttribute<ConsumePoint, String> comment;
    public static volatile SingularAttribute<ConsumePoint, String> id;
    public static volatile SingularAttribute<ConsumePoint, Long> time;
    public static volatile SingularAttribute<ConsumePoint, String> text;
    public static volatile SingularAttribute<ConsumePoint, String> username;
}
