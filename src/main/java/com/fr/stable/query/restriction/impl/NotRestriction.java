/*
 * Negation node that wraps one restriction instead of a column. It reports no column and no
 * children, so the wrapped restriction is reached only through getColumnValue. Conversion,
 * equality, hashing and cloning all delegate to the wrapped restriction, and a null inner
 * restriction is carried through as null.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.AssistUtils;
import com.fr.stable.query.data.column.Column;
import com.fr.stable.query.restriction.Restriction;
import com.fr.stable.query.restriction.RestrictionType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotRestriction implements Restriction {

	/**
	 * May be null; each method that uses it checks for null or passes it to AssistUtils.
	 */
	private Restriction restriction;

	public NotRestriction(Restriction restriction) {

		this.restriction = restriction;
	}

	public RestrictionType getType() {
		return RestrictionType.NOT;
	}

	public String getColumnName() {
		return null;
	}

	public Column getColumn() {
		return null;
	}

	// The negated restriction is exposed as the column value.
	public Object getColumnValue() {
		return this.restriction;
	}

	public Set<?> getColumnValues() {
		return new LinkedHashSet<Object>();
	}

	/**
	 * Returns false even though a restriction is wrapped, so code that walks getChildRestrictions
	 * does not see the inner restriction.
	 */
	public boolean hasChildRestrictions() {
		return false;
	}

	public List<Restriction> getChildRestrictions() {
		return new ArrayList<Restriction>();
	}

	public Restriction convertColumnNames(Map<String, String> columnMap) {
		// Column names inside the wrapped restriction are converted as well.
		return new NotRestriction(this.restriction == null ? null : this.restriction.convertColumnNames(columnMap));
	}

	public int hashCode() {

		return AssistUtils.hashCode(restriction);
	}

	public boolean equals(Object object) {

		return object instanceof NotRestriction && AssistUtils.equals(((NotRestriction) object).restriction, restriction);
	}

	public NotRestriction clone() throws CloneNotSupportedException {
		// The wrapped restriction is cloned recursively, so the copy does not share its inner tree
		// with the original.
		NotRestriction restriction = (NotRestriction) super.clone();

		restriction.restriction = this.restriction == null ? null : this.restriction.clone();

		return restriction;
	}
}
