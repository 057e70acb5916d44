/*
 * Static metamodel for ConfEntityMessage, adding typed id and value handles to the inherited time
 * attribute so criteria queries need no string names.
 */
package com.fr.log.message;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ConfEntityMessage.class)
public abstract class ConfEntityMessage_ extends AbstractMessage_ {

	public static volatile SingularAttribute<ConfEntityMessage, String> id;
	public static volatile SingularAttribute<ConfEntityMessage, String> value;

}
