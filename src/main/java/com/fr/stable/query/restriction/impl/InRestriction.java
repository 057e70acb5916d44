/*
 * Set-membership restriction that reports the IN type. CollectionRestriction supplies storage of
 * the column and value set, hashing, equality and cloning.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.RestrictionType;

import java.util.Map;
import java.util.Set;

public class InRestriction extends CollectionRestriction {

	public InRestriction() {
	}

	public InRestriction(String columnName, Set<?> columnValues) {
		super(columnName, columnValues);
	}

	public RestrictionType getType() {
		return RestrictionType.IN;
	}

	@Override
	public InRestriction convertColumnNames(Map<String, String> columnMap) {
		// The new instance receives the same Set object, not a copy, so the converted and original
		// restrictions share their values.
		return new InRestriction(convertColumnName(columnMap), getColumnValues());
	}

	public int hashCode() {

		return super.hashCode();
	}

	public boolean equals(Object object) {

		// Compares the column and the value set.
		return object instanceof InRestriction && super.equals(object);
	}

	public InRestriction clone() throws CloneNotSupportedException {
		return (InRestriction) super.clone();
	}
}
