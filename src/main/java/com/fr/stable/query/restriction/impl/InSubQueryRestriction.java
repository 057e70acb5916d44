/*
 * Restriction of type INQ whose single value is a SubQuery, kept in CommonRestriction's value
 * field. The constructor accepts only a SubQuery, but the inherited setColumnValue accepts any
 * object.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionType;

import java.util.Map;

public class InSubQueryRestriction extends CommonRestriction {

	public InSubQueryRestriction() {
	}

	public InSubQueryRestriction(String columnName, SubQuery subQuery) {
		super(columnName, subQuery);
	}

	public RestrictionType getType() {
		return RestrictionType.INQ;
	}

	@Override
	public Restriction convertColumnNames(Map<String, String> columnMap) {
		// The cast expects the value to still be a SubQuery; any other object set through
		// setColumnValue makes it throw ClassCastException, while null passes through.
		return new InSubQueryRestriction(convertColumnName(columnMap), (SubQuery) getColumnValue());
	}

	public int hashCode() {

		return super.hashCode();
	}

	public boolean equals(Object object) {

		// Equality depends on the column, the SubQuery value and the class.
		return object instanceof InSubQueryRestriction && super.equals(object);
	}

	/**
	 * Following CommonRestriction.clone, the SubQuery is cloned when it implements FCloneable and
	 * shared otherwise.
	 */
	public InSubQueryRestriction clone() throws CloneNotSupportedException {
		return (InSubQueryRestriction) super.clone();
	}
}
