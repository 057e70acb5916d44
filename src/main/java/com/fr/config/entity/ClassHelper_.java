/*
 * JPA static metamodel for ClassHelper, giving typed attribute handles for its string className
 * and id, which the persistence provider fills in.
 */
package com.fr.config.entity;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ClassHelper.class)
public abstract class ClassHelper_ {

	public static volatile SingularAttribute<ClassHelper, String> className;
	public static volatile SingularAttribute<ClassHelper, String> id;

}
