/*
 * Restriction of type NINQ whose value is a SubQuery held in CommonRestriction's value field. The
 * constructor accepts only a SubQuery, but the inherited setter allows any object.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.data.SubQuery;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionType;

import java.util.Map;

public class NotInSubQueryRestriction extends CommonRestriction {

	public NotInSubQueryRestriction() {
	}

	public NotInSubQueryRestriction(String columnName, SubQuery subQuery) {
		super(columnName, subQuery);
	}

	public RestrictionType getType() {
		return RestrictionType.NINQ;
	}

	@Override
	public Restriction convertColumnNames(Map<String, String> columnMap) {
		// The cast throws ClassCastException if the value was replaced with something other than a
		// SubQuery; a null value passes through.
		return new NotInSubQueryRestriction(convertColumnName(columnMap), (SubQuery) getColumnValue());
	}

	public int hashCode() {
		return super.hashCode();
	}

	public boolean equals(Object object) {

		// The class, the column and the SubQuery are compared.
		return object instanceof NotInSubQueryRestriction && super.equals(object);
	}

	/**
	 * The SubQuery is cloned only if it implements FCloneable; otherwise the copy shares it.
	 */
	public NotInSubQueryRestriction clone() throws CloneNotSupportedException {
		return (NotInSubQueryRestriction) super.clone();
	}
}
