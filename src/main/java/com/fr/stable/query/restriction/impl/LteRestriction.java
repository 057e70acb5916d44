/*
 * Single-value restriction that reports the LTE type. Storage, hashing and cloning are inherited
 * from CommonRestriction.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.RestrictionType;

import java.util.Map;

public class LteRestriction extends CommonRestriction {

	public LteRestriction() {
	}

	public LteRestriction(String columnName, Object columnValue) {
		super(columnName, columnValue);
	}

	public RestrictionType getType() {
		return RestrictionType.LTE;
	}

	@Override
	public LteRestriction convertColumnNames(Map<String, String> columnMap) {

		// Builds a new instance with the mapped name and shares the original value object.
		return new LteRestriction(convertColumnName(columnMap), getColumnValue());
	}

	public int hashCode() {

		return super.hashCode();
	}

	public boolean equals(Object object) {

		// The class, the column and the value are compared.
		return object instanceof LteRestriction && super.equals(object);
	}

	public LteRestriction clone() throws CloneNotSupportedException {
		return (LteRestriction) super.clone();
	}
}
