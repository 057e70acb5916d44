/*
 * Static metamodel for ErrorMessage. Unlike the log message metamodels it does not extend
 * AbstractMessage_, and it declares time itself. It holds dateTime as a Long, platformDisplay as
 * an Integer, and string handles for msg, trace, displayName, ip, tname, userRole, errorcode and
 * username. The persistence provider assigns these static fields when the unit starts.
 */
package com.fr.message;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(ErrorMessage.class)
public abstract class ErrorMessage_ {

	public static volatile SingularAttribute<ErrorMessage, String> msg;
	public static volatile SingularAttribute<ErrorMessage, Long> dateTime;
	public static volatile SingularAttribute<ErrorMessage, String> trace;
	public static volatile SingularAttribute<ErrorMessage, String> displayName;
	public static volatile SingularAttribute<ErrorMessage, String> ip;
	public static volatile SingularAttribute<ErrorMessage, String> tname;
	public static volatile SingularAttribute<ErrorMessage, Date> time;
	public static volatile SingularAttribute<ErrorMessage, String> userRole;
	public static volatile SingularAttribute<ErrorMessage, Integer> platformDisplay;
	public static volatile SingularAttribute<ErrorMessage, String> errorcode;
	public static volatile SingularAttribute<ErrorMessage, String> username;

}
