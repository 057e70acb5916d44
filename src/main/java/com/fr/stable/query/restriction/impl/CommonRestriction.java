/*
 * Base for restrictions that compare a column with a single value object. getColumnValues returns
 * a fresh empty set, hashing uses only the value, and clone copies the value when it implements
 * FCloneable and shares it otherwise.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.AssistUtils;
import com.fr.stable.FCloneable;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class CommonRestriction extends BaseRestriction {

	private Object columnValue = null;

	public CommonRestriction() {
	}

	public CommonRestriction(String columnName, Object columnValue) {

		super(columnName);

		this.columnValue = columnValue;
	}

	public Object getColumnValue() {

		return columnValue;
	}

	public void setColumnValue(Object value) {

		this.columnValue = value;
	}

	/**
	 * A new empty set is returned on each call, so a caller that adds to it does not affect this
	 * restriction.
	 */
	public Set<?> getColumnValues() {

		return new LinkedHashSet<Object>();
	}

	public String toString() {

		return "Restriction{" +
				"type=" + getType() +
				", column=" + getColumnName() +
				", value=" + getColumnValue() +
				"}";
	}

	public int hashCode() {

		// Only the value is hashed; restrictions that are equal share their value, so their hashes
		// match.
		return AssistUtils.hashCode(columnValue);
	}

	public boolean equals(Object object) {

		// The base equals compares the column; the value is compared here.
		return object instanceof CommonRestriction && super.equals(object)
				&& AssistUtils.equals(((CommonRestriction) object).columnValue, columnValue);
	}

	public CommonRestriction clone() throws CloneNotSupportedException {

		CommonRestriction restriction = (CommonRestriction) super.clone();

		// A value that does not implement FCloneable, such as a String, ends up shared between the
		// original and the copy.
		restriction.columnValue = columnValue instanceof FCloneable ? ((FCloneable) columnValue).clone() : columnValue;

		return restriction;
	}
}
