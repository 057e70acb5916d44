/*
 * Set-based restriction that reports the NIN type. CollectionRestriction supplies the column and
 * value set together with hashing, equality and cloning.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.RestrictionType;

import java.util.Map;
import java.util.Set;

public class NotInRestriction extends CollectionRestriction {

	public NotInRestriction() {
	}

	public NotInRestriction(String columnName, Set<?> columnValues) {
		super(columnName, columnValues);
	}

	public RestrictionType getType() {
		return RestrictionType.NIN;
	}

	@Override
	public NotInRestriction convertColumnNames(Map<String, String> columnMap) {
		// The converted restriction shares the same Set object with this one, so changing either
		// set changes both.
		return new NotInRestriction(convertColumnName(columnMap), getColumnValues());
	}

	public int hashCode() {
		return super.hashCode();
	}

	public boolean equals(Object object) {

		// The class, the column and the value set are compared.
		return object instanceof NotInRestriction && super.equals(object);
	}

	public NotInRestriction clone() throws CloneNotSupportedException {
		return (NotInRestriction) super.clone();
	}
}
