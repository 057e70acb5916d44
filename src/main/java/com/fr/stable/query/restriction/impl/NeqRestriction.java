/*
 * Inequality test between a column and one value, with an optional ignore-case flag set through
 * the fluent ignoreCase method. equals and hashCode ignore the flag, so two restrictions that
 * differ only in it compare equal. Conversion and clone both keep the flag.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.RestrictionType;

import java.util.Map;

public class NeqRestriction extends CommonRestriction {

	private boolean ignoreCase;

	public NeqRestriction() {
	}

	public NeqRestriction(String columnName, Object columnValue) {
		super(columnName, columnValue);
	}

	public RestrictionType getType() {
		return RestrictionType.NEQ;
	}

	@Override
	public NeqRestriction convertColumnNames(Map<String, String> columnMap) {

		NeqRestriction neqRestriction = new NeqRestriction(convertColumnName(columnMap), getColumnValue());

		return ignoreCase ? neqRestriction.ignoreCase() : neqRestriction;
	}

	public int hashCode() {
		return super.hashCode();
	}

	public boolean equals(Object object) {

		return object instanceof NeqRestriction && super.equals(object);
	}

	/**
	 * Changes this object and returns it so it can be chained after construction; no method clears
	 * the flag.
	 */
	public NeqRestriction ignoreCase() {

		this.ignoreCase = true;

		return this;
	}

	public boolean isIgnoreCase() {

		return this.ignoreCase;
	}

	public NeqRestriction clone() throws CloneNotSupportedException {

		NeqRestriction restriction = (NeqRestriction) super.clone();

		restriction.ignoreCase = ignoreCase;

		return restriction;
	}
}
