/*
 * Stores one config item as a row of text under its dotted key. The persistence annotations map id
 * and value to columns of the table named by TableConstant.ENTITY. The no-argument constructor and
 * the setters let the persistence layer build and fill rows.
 */
package com.fr.config.entity;

import com.fr.config.constant.TableConstant;
import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Id;
import com.fr.third.javax.persistence.Table;

/**
 * A config item stored as text under its dotted key.
 */
@com.fr.third.javax.persistence.Entity
@Table(name = TableConstant.ENTITY)
public class Entity implements Base {

    private static final long serialVersionUID = -3475930640146497585L;

    @Id
    @Column(name = "id", length = DEFAULT_KEY_LENGTH)
    private String id;

    @Column(name = "value", length = 65536)
    private String value;

    public Entity() {
    }

    public Entity(String id, String value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // The whole value is included, so logging an entity prints all of its text.
        return "Entity{id='" + id + "', value='" + value + "'}";
    }
}
