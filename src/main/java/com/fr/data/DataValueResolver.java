/*
 * Post-processes a database column value according to report and presentation settings.
 */
package com.fr.data;

public interface DataValueResolver {

	public Object resolveOtherValue(Object columnValue, boolean isPartFR, boolean isUnLimitLength, Object encoding, boolean inoutDS, PresentationType presentationType);
}
