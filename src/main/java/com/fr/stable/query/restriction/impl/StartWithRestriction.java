/*
 * Prefix-match variant of LikeRestriction whose only change is to report the STARTWITH type. The
 * ignore-case flag, equality and cloning are inherited.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.RestrictionType;

import java.util.Map;

public class StartWithRestriction extends LikeRestriction {

	public StartWithRestriction() {
	}

	public StartWithRestriction(String columnName, Object columnValue) {
		super(columnName, columnValue);
	}

	public RestrictionType getType() {
		return RestrictionType.STARTWITH;
	}

	@Override
	public StartWithRestriction convertColumnNames(Map<String, String> columnMap) {
		// Builds a fresh restriction with the mapped name and the same value object, then copies
		// the flag read through the inherited isIgnoreCase.
		StartWithRestriction restriction = new StartWithRestriction(convertColumnName(columnMap), getColumnValue());
		// The cast holds because ignoreCase returns this.
		return isIgnoreCase() ? (StartWithRestriction) restriction.ignoreCase() : restriction;
	}

	public int hashCode() {
		return super.hashCode();
	}

	public boolean equals(Object object) {

		return object instanceof StartWithRestriction && super.equals(object);
	}

	public StartWithRestriction clone() throws CloneNotSupportedException {
		return (StartWithRestriction) super.clone();
	}
}
