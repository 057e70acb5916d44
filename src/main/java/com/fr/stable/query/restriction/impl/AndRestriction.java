/*
 * Conjunction node in a restriction tree: it reports the AND type and keeps its child restrictions
 * in the list held by WrapperRestriction. Converting column names builds a new AND node from the
 * converted children and leaves this node unchanged.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionType;

import java.util.List;
import java.util.Map;

public class AndRestriction extends WrapperRestriction {

	public AndRestriction() {
	}

	public AndRestriction(List<Restriction> restrictions) {
		super(restrictions);
	}

	public AndRestriction addRestriction(Restriction restriction) {
		// The cast holds because the parent method returns this, so chained calls keep the
		// AndRestriction type.
		return (AndRestriction) super.addRestriction(restriction);
	}

	public RestrictionType getType() {
		return RestrictionType.AND;
	}

	@Override
	public AndRestriction convertColumnNames(Map<String, String> columnMap) {
		return new AndRestriction(convertSubRestrictions(columnMap));
	}

	public AndRestriction clone() throws CloneNotSupportedException {
		return (AndRestriction) super.clone();
	}
}
