/*
 * JPA static metamodel for Entity, exposing typed handles to its string id and string value
 * attributes for criteria queries.
 */
package com.fr.config.entity;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Entity.class)
public abstract class Entity_ {

	public static volatile SingularAttribute<Entity, String> id;
	public static volatile SingularAttribute<Entity, String> value;

}
