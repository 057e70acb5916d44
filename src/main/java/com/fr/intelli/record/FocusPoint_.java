/*
 * JPA static metamodel for FocusPoint, filled by the persistence provider for typed criteria
 * queries. Unlike ConsumePoint_, time is typed as Date here, and source is the Integer code of an
 * Original.
 */
package com.fr.intelli.record;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(FocusPoint.class)
public abstract class FocusPoint_ {
    public static volatile SingularAttribute<FocusPoint, String> ip;
    public static volatile SingularAttribute<FocusPoint, Object> bodyObject;
    public static volatile SingularAttribute<FocusPoint, String> id;
    public static volatile SingularAttribute<FocusPoint, String> text;
    public static volatile SingularAttribute<FocusPoint, Integer> source;
    public static volatile SingularAttribute<FocusPoint, Date> time;
    public static volatile SingularAttribute<FocusPoint, String> title;
    public static volatile SingularAttribute<FocusPoint, String> body;
    public static volatile SingularAttribute<FocusPoint, String> username;
}
