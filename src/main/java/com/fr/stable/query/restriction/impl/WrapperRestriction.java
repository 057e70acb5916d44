/*
 * Base for compound restrictions that hold an ordered list of child restrictions instead of a
 * column; AndRestriction and OrRestriction extend it. Column accessors return null or an empty
 * set, hasChildRestrictions is true, and addRestriction appends children in place. Conversion maps
 * each child recursively into a new list, equality and hashing follow the list, and clone copies
 * each child.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.AssistUtils;
import com.fr.stable.query.data.column.Column;
import com.fr.stable.query.restriction.Restriction;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class WrapperRestriction implements Restriction {

	/**
	 * Starts as an empty ArrayList; passing a null list to the constructor keeps this default.
	 */
	private List<Restriction> restrictionList = new ArrayList<Restriction>();

	public WrapperRestriction() {
	}

	public WrapperRestriction(List<Restriction> restrictions) {

		if (restrictions != null) {
			// The caller's list is stored, not copied, so later changes to it and additions made
			// through addRestriction are shared.
			this.restrictionList = restrictions;
		}
	}

	public String getColumnName() {

		return null;
	}

	public Column getColumn() {

		return null;
	}

	public Object getColumnValue() {

		return null;
	}

	public Set<?> getColumnValues() {

		return new LinkedHashSet<Object>();
	}

	public boolean hasChildRestrictions() {

		return true;
	}

	/**
	 * Returns the stored list itself, so callers can change the children directly.
	 */
	public List<Restriction> getChildRestrictions() {

		return restrictionList;
	}

	public WrapperRestriction addRestriction(Restriction restriction) {

		restrictionList.add(restriction);

		return this;
	}

	public List<Restriction> convertSubRestrictions(Map<String, String> columnMap) {

		// Each child converts itself, so nested AND, OR and NOT nodes are rewritten recursively:
		// with map {a: "b"}, an AND of EQ on "a" and an OR of GT on "a" becomes a new tree with
		// "b" in both leaves.
		List<Restriction> subRestrictions = new ArrayList<Restriction>(getChildRestrictions().size());

		for (Restriction subRestriction : getChildRestrictions()) {
			subRestrictions.add(subRestriction.convertColumnNames(columnMap));
		}

		return subRestrictions;
	}

	public String toString() {

		return "Restriction{" +
				"type=" + getType() +
				", restrictions=" + restrictionList +
				"}";
	}

	public int hashCode() {

		return AssistUtils.hashCode(restrictionList);
	}

	public boolean equals(Object object) {

		// Compares only the child lists through AssistUtils and does not check the concrete
		// subclass.
		return object instanceof WrapperRestriction && AssistUtils.equals(((WrapperRestriction) object).restrictionList, restrictionList);
	}

	public WrapperRestriction clone() throws CloneNotSupportedException {
		WrapperRestriction restriction = (WrapperRestriction) super.clone();

		restriction.restrictionList = new ArrayList<Restriction>(restrictionList.size());

		for (Restriction childRestriction : restrictionList) {
			// Cloning each child gives a copy of the whole tree; a null child added through
			// addRestriction makes this throw NullPointerException.
			restriction.restrictionList.add(childRestriction.clone());
		}

		return restriction;
	}
}
