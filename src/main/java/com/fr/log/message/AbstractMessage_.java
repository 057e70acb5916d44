/*
 * JPA static metamodel for AbstractMessage, giving criteria queries a typed handle to its time
 * attribute.
 */
package com.fr.log.message;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(AbstractMessage.class)
public abstract class AbstractMessage_ {

	public static volatile SingularAttribute<AbstractMessage, Date> time;

}
