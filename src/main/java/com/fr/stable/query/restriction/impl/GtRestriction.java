/*
 * Single-value restriction that reports the GT type. Storage, equality, hashing and cloning all
 * come from CommonRestriction.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.RestrictionType;

import java.util.Map;

public class GtRestriction extends CommonRestriction {

	public GtRestriction() {
	}

	public GtRestriction(String columnName, Object columnValue) {
		super(columnName, columnValue);
	}

	public RestrictionType getType() {
		return RestrictionType.GT;
	}

	@Override
	public GtRestriction convertColumnNames(Map<String, String> columnMap) {
		// The new instance gets the mapped name and shares the same value object instead of a
		// clone of it.
		return new GtRestriction(convertColumnName(columnMap), getColumnValue());
	}

	public int hashCode() {
		return super.hashCode();
	}

	public boolean equals(Object object) {

		return object instanceof GtRestriction && super.equals(object);
	}

	public GtRestriction clone() throws CloneNotSupportedException {
		return (GtRestriction) super.clone();
	}

}
