/*
 * Disjunction node in a restriction tree: it reports the OR type and keeps its children in
 * WrapperRestriction's list. Equality and hashing follow the child list, with an added class check
 * in equals. Conversion returns a new OR node built from converted children.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionType;

import java.util.List;
import java.util.Map;

public class OrRestriction extends WrapperRestriction {

	public OrRestriction() {
	}

	public OrRestriction(List<Restriction> restrictions) {
		super(restrictions);
	}

	public RestrictionType getType() {
		return RestrictionType.OR;
	}

	public OrRestriction addRestriction(Restriction restriction) {
		return (OrRestriction) super.addRestriction(restriction);
	}

	@Override
	public OrRestriction convertColumnNames(Map<String, String> columnMap) {
		// Each child converts itself into a new list, so the original node and its children stay
		// unchanged.
		return new OrRestriction(convertSubRestrictions(columnMap));
	}

	public int hashCode() {

		return super.hashCode();
	}

	public boolean equals(Object object) {

		return object instanceof OrRestriction && super.equals(object);
	}

	public OrRestriction clone() throws CloneNotSupportedException {
		return (OrRestriction) super.clone();
	}
}
