/*
 * Single-value restriction that reports the GTE type. Value storage, hashing and cloning are
 * inherited from CommonRestriction, and equals adds only a class check.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.RestrictionType;

import java.util.Map;

public class GteRestriction extends CommonRestriction {

	public GteRestriction() {
	}

	public GteRestriction(String columnName, Object columnValue) {
		super(columnName, columnValue);
	}

	public RestrictionType getType() {
		return RestrictionType.GTE;
	}

	@Override
	public GteRestriction convertColumnNames(Map<String, String> columnMap) {
		// Builds a new instance with the mapped column name and shares the original value object.
		return new GteRestriction(convertColumnName(columnMap), getColumnValue());
	}

	public int hashCode() {

		return super.hashCode();
	}

	public boolean equals(Object object) {
		// Matches only GteRestriction instances with an equal column and value.
		return object instanceof GteRestriction && super.equals(object);
	}

	public GteRestriction clone() throws CloneNotSupportedException {
		return (GteRestriction) super.clone();
	}
}
