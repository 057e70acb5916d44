/*
 * Suffix-match variant of LikeRestriction whose only change is to report the ENDWITH type. Value
 * storage, the ignore-case flag, equality and cloning are inherited.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.RestrictionType;

import java.util.Map;

public class EndWithRestriction extends LikeRestriction {

	public EndWithRestriction() {
	}

	public EndWithRestriction(String columnName, Object columnValue) {
		super(columnName, columnValue);
	}

	public RestrictionType getType() {
		return RestrictionType.ENDWITH;
	}

	@Override
	public EndWithRestriction convertColumnNames(Map<String, String> columnMap) {
		// Builds a fresh restriction with the mapped column name and the same value object, then
		// carries over the flag read through the inherited isIgnoreCase.
		EndWithRestriction restriction = new EndWithRestriction(convertColumnName(columnMap), getColumnValue());
		// The cast holds because ignoreCase returns this.
		return isIgnoreCase() ? (EndWithRestriction) restriction.ignoreCase() : restriction;
	}

	public int hashCode() {

		return super.hashCode();
	}

	public boolean equals(Object object) {

		return object instanceof EndWithRestriction && super.equals(object);
	}

	public EndWithRestriction clone() throws CloneNotSupportedException {
		return (EndWithRestriction) super.clone();
	}
}
