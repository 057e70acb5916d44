/*
 * Static metamodel for EmailMessage, giving typed handles for the Boolean result and for the
 * receiver, mail, displayName, ip, tname, detail, content and username strings, alongside the
 * inherited time attribute. The persistence provider assigns these static fields when the unit
 * starts, and they are null before that.
 */
package com.fr.log.message;

import com.fr.third.javax.persistence.metamodel.SingularAttribute;
import com.fr.third.javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(EmailMessage.class)
public abstract class EmailMessage_ extends AbstractMessage_ {

	public static volatile SingularAttribute<EmailMessage, Boolean> result;
	public static volatile SingularAttribute<EmailMessage, String> receiver;
	public static volatile SingularAttribute<EmailMessage, String> mail;
	public static volatile SingularAttribute<EmailMessage, String> displayName;
	public static volatile SingularAttribute<EmailMessage, String> ip;
	public static volatile SingularAttribute<EmailMessage, String> tname;
	public static volatile SingularAttribute<EmailMessage, String> detail;
	public static volatile SingularAttribute<EmailMessage, String> content;
	public static volatile SingularAttribute<EmailMessage, String> username;

}
