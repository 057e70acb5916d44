/*
 * Equality test between a column and one value, with an optional ignore-case flag set through the
 * fluent ignoreCase method. The flag is not part of equals or hashCode, so two restrictions that
 * differ only in the flag compare equal. Conversion and clone both carry the flag over.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.RestrictionType;

import java.util.Map;

public class EqRestriction extends CommonRestriction {

	private boolean ignoreCase;

	public EqRestriction() {
	}

	public EqRestriction(String columnName, Object columnValue) {
		super(columnName, columnValue);
	}

	public RestrictionType getType() {
		return RestrictionType.EQ;
	}

	@Override
	public EqRestriction convertColumnNames(Map<String, String> columnMap) {

		EqRestriction eqRestriction = new EqRestriction(convertColumnName(columnMap), getColumnValue());

		return ignoreCase ? eqRestriction.ignoreCase() : eqRestriction;
	}

	public int hashCode() {
		return super.hashCode();
	}

	public boolean equals(Object object) {

		return object instanceof EqRestriction && super.equals(object);
	}

	/**
	 * Changes this object and returns it so the call can be chained after the constructor; once
	 * set, the flag has no way to be cleared.
	 */
	public EqRestriction ignoreCase() {

		this.ignoreCase = true;

		return this;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public EqRestriction clone() throws CloneNotSupportedException {

		EqRestriction restriction = (EqRestriction) super.clone();

		restriction.ignoreCase = ignoreCase;

		return restriction;
	}
}
