/*
 * Single-value restriction that reports the LT type. Column and value storage, hashing and cloning
 * are inherited from CommonRestriction.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.RestrictionType;

import java.util.Map;

public class LtRestriction extends CommonRestriction {

	public LtRestriction() {
	}

	public LtRestriction(String columnName, Object columnValue) {
		super(columnName, columnValue);
	}

	public RestrictionType getType() {
		return RestrictionType.LT;
	}

	@Override
	public LtRestriction convertColumnNames(Map<String, String> columnMap) {
		// Builds a new instance with the mapped name and the same value object, which is not
		// cloned.
		return new LtRestriction(convertColumnName(columnMap), getColumnValue());
	}

	public int hashCode() {

		return super.hashCode();
	}

	public boolean equals(Object object) {

		// The class, the column and the value are compared.
		return object instanceof LtRestriction && super.equals(object);
	}

	public LtRestriction clone() throws CloneNotSupportedException {
		return (LtRestriction) super.clone();
	}
}
