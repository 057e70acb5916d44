/*
 * JPA static metamodel for XmlEntity; unlike Entity_, its value attribute is typed as a byte array
 * rather than a string.
 */
package com.fr.config.entity;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(XmlEntity.class)
public abstract class XmlEntity_ {

	public static volatile SingularAttribute<XmlEntity, String> id;
	public static volatile SingularAttribute<XmlEntity, byte[]> value;

}
