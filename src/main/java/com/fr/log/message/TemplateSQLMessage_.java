/*
 * Static metamodel for TemplateSQLMessage. sqlTime, rowCount and columnCount are typed Long
 * because metamodel attributes use the wrapper of the primitive long fields, and the other four
 * handles are String. Handles follow field names such as dsName and connectionID, not the column
 * names.
 */
package com.fr.log.message;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(TemplateSQLMessage.class)
public abstract class TemplateSQLMessage_ extends AbstractMessage_ {

	public static volatile SingularAttribute<TemplateSQLMessage, Long> sqlTime;
	public static volatile SingularAttribute<TemplateSQLMessage, String> dsName;
	public static volatile SingularAttribute<TemplateSQLMessage, String> executeId;
	public static volatile SingularAttribute<TemplateSQLMessage, String> connectionID;
	public static volatile SingularAttribute<TemplateSQLMessage, Long> rowCount;
	public static volatile SingularAttribute<TemplateSQLMessage, Long> columnCount;
	public static volatile SingularAttribute<TemplateSQLMessage, String> connectionName;

}
