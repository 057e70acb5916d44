/*
 * Static metamodel for ParameterMessage with typed handles for pgroup, templateId and username;
 * handle names follow the entity's field names, not its lowercase column names.
 */
package com.fr.log.message;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ParameterMessage.class)
public abstract class ParameterMessage_ extends AbstractMessage_ {

	public static volatile SingularAttribute<ParameterMessage, String> pgroup;
	public static volatile SingularAttribute<ParameterMessage, String> templateId;
	public static volatile SingularAttribute<ParameterMessage, String> username;

}
