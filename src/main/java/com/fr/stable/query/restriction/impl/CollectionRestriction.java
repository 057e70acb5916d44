/*
 * Base for restrictions that test a column against a set of values, such as the IN and NOT IN
 * kinds. The set defaults to an empty LinkedHashSet, which keeps insertion order. getColumnValue
 * is null here, hashing uses only the set, and clone rebuilds the set element by element.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.AssistUtils;
import com.fr.stable.FCloneable;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class CollectionRestriction extends BaseRestriction {

	private Set<?> values = new LinkedHashSet<Object>();

	public CollectionRestriction() {
	}

	public CollectionRestriction(String columnName, Set<?> values) {

		super(columnName);

		// The given set is stored as is, not copied, so later changes made by the caller show
		// through.
		this.values = values;
	}

	public void setColumnValues(Set<?> values) {

		this.values = values;
	}

	public Set<?> getColumnValues() {

		return values;
	}

	/**
	 * Set-based restrictions have no single value; callers read getColumnValues instead.
	 */
	public Object getColumnValue() {

		return null;
	}

	public String toString() {

		return "Restriction{" +
				"type=" + getType() +
				", column=" + getColumnName() +
				", value=" + getColumnValues() +
				"}";
	}

	/**
	 * Only the values are hashed; objects that are equal also share their values, so this agrees
	 * with equals.
	 */
	public int hashCode() {

		return AssistUtils.hashCode(values);
	}

	public boolean equals(Object object) {

		// The base equals compares the column; the value set is compared here.
		return object instanceof CollectionRestriction && super.equals(object)
				&& AssistUtils.equals(((CollectionRestriction) object).values, values);
	}

	public CollectionRestriction clone() throws CloneNotSupportedException {
		CollectionRestriction restriction = (CollectionRestriction) super.clone();
		Set<Object> newValues = new LinkedHashSet<Object>(values.size());

		// Elements that implement FCloneable are cloned and all others are shared; a set of two
		// Strings gives a new set holding the same two String objects.
		for (Object value : values) {
			newValues.add(value instanceof FCloneable ? ((FCloneable) value).clone() : value);
		}

		restriction.values = newValues;

		return restriction;
	}
}
