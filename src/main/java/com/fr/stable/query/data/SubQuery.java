/*
 * Bundles a DataColumn, an entity Class and a Restriction that together describe a sub-query. It
 * is a plain holder with no checks. After the no-argument constructor every field is null until it
 * is set, and the raw Class type carries no element type.
 */
package com.fr.stable.query.data;

import com.fr.stable.query.restriction.Restriction;

public class SubQuery {

    private DataColumn column;

    private Class entityClass;

    private Restriction restriction;

    public SubQuery() {}

    public SubQuery(DataColumn column, Class entityClass, Restriction restriction) {
        this.column = column;
        this.entityClass = entityClass;
        this.restriction = restriction;
    }

    public DataColumn getColumn() {
        return column;
    }

    public void setColumn(DataColumn column) {
        this.column = column;
    }

    public Class getEntityClass() {
        return entityClass;
    }

    public void setEntityClass(Class entityClass) {
        this.entityClass = entityClass;
    }

    public Restriction getRestriction() {
        return restriction;
    }

    public void setRestriction(Restriction restriction) {
        this.restriction = restriction;
    }
}
