/*
 * Shared base for restrictions on a single column, which is stored as a Column wrapping a
 * PlainColumn under PlainColumn.KEY. Name reads unwrap that plain column, equality and hashing
 * depend only on the column, and clone gives the copy its own column so subclasses can add value
 * fields on top.
 */
package com.fr.stable.query.restriction.impl;

import com.fr.stable.AssistUtils;
import com.fr.stable.query.data.column.Column;
import com.fr.stable.query.data.column.PlainColumn;
import com.fr.stable.query.restriction.Restriction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseRestriction implements Restriction {

	private Column column = null;

	public BaseRestriction() {
	}

	public BaseRestriction(String columnName) {

		this.column = Column.newColumn(PlainColumn.KEY, new PlainColumn(columnName));
	}

	public String getColumnName() {

		// Null when no column is set or the column does not unwrap to a PlainColumn under KEY.
		PlainColumn plainColumn = null;

		if (column != null) {
			plainColumn = column.unWrapColumn(PlainColumn.KEY);
		}

		return plainColumn == null ? null : plainColumn.getName();
	}

	public void setColumnName(String columnName) {

		// Creates a plain column when none exists and renames the existing one in place when it is
		// plain; for any other column type the call changes nothing.
		if (column == null) {
			column = Column.newColumn(PlainColumn.KEY, new PlainColumn(columnName));
		} else if (column.isType(PlainColumn.KEY)) {
			PlainColumn plainColumn = column.unWrapColumn(PlainColumn.KEY);

			plainColumn.setName(columnName);
		}
	}

	public Column getColumn() {

		return column;
	}

	public void setColumn(Column column) {

		this.column = column;
	}

	public boolean hasChildRestrictions() {

		return false;
	}

	public List<Restriction> getChildRestrictions() {

		return new ArrayList<Restriction>();
	}

	/**
	 * The map's key set decides, not its value: name "a" with map {a: "b"} gives "b", name "c"
	 * gives "c", and a key mapped to null yields null.
	 */
	public String convertColumnName(Map<String, String> columnMap) {

		String columnName = getColumnName();

		if (columnMap.containsKey(columnName)) {
			columnName = columnMap.get(columnName);
		}

		return columnName;
	}

	public int hashCode() {

		return AssistUtils.hashCode(column);
	}

	public boolean equals(Object object) {

		return object instanceof BaseRestriction && AssistUtils.equals(((BaseRestriction) object).column, column);
	}

	public BaseRestriction clone() throws CloneNotSupportedException {

		BaseRestriction restriction = (BaseRestriction) super.clone();

		// The copy gets its own cloned column rather than sharing it, because setColumnName
		// renames the plain column in place.
		restriction.column = column == null ? null : column.clone();

		return restriction;
	}
}
