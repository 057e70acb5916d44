/*
 * Pattern-match restriction of type LIKE on one column and one value, with an ignore-case flag set
 * through a fluent method. StartWithRestriction and EndWithRestriction extend it and reuse the
 * flag. equals here accepts any instance of this class or a subclass, and the subclasses narrow
 * that with their own instanceof checks.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.query.restriction.RestrictionType;

import java.util.Map;

public class LikeRestriction extends CommonRestriction {

	private boolean ignoreCase;

	public LikeRestriction() {
	}

	public LikeRestriction(String columnName, Object columnValue) {
		super(columnName, columnValue);
	}

	public RestrictionType getType() {
		return RestrictionType.LIKE;
	}

	@Override
	public LikeRestriction convertColumnNames(Map<String, String> columnMap) {

		LikeRestriction likeRestriction = new LikeRestriction(convertColumnName(columnMap), getColumnValue());

		// Keeps ignoreCase, as the overrides in the subclasses do.
		return ignoreCase ? likeRestriction.ignoreCase() : likeRestriction;
	}

	public int hashCode() {

		return super.hashCode();
	}

	public boolean equals(Object object) {

		return object instanceof LikeRestriction && super.equals(object);
	}

	/**
	 * Changes this object and returns it for chaining; the flag has no way to be cleared.
	 */
	public LikeRestriction ignoreCase() {

		this.ignoreCase = true;

		return this;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	/**
	 * The flag is not compared by equals, yet the copy keeps it, so the copy behaves like the
	 * original.
	 */
	public LikeRestriction clone() throws CloneNotSupportedException {

		LikeRestriction restriction = (LikeRestriction) super.clone();

		restriction.ignoreCase = ignoreCase;

		return restriction;
	}
}
