/*
 * Stores one config item as the raw bytes of its xml, keyed by its dotted key, in the table named
 * by TableConstant.XMLENTITY. Unlike Entity, the value is a byte array mapped as a large object.
 */
package com.fr.config.entity;

import com.fr.config.constant.TableConstant;
import com.fr.stable.db.constant.EntityConstant;
import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Id;
import com.fr.third.javax.persistence.Lob;
import com.fr.third.javax.persistence.Table;

/**
 * A config item stored as the bytes of its xml under its dotted key.
 */
@Entity
@Table(name = TableConstant.XMLENTITY)
public class XmlEntity implements Base {

    private static final long serialVersionUID = 5412874036291862403L;

    @Id
    @Column(name = "id", length = DEFAULT_KEY_LENGTH)
    private String id;

    /**
     * Lob marks the bytes as a large object, and their length bound comes from
     * EntityConstant.LONG_TEXT_LENGTH.
     */
    @Lob
    @Column(name = "value", length = EntityConstant.LONG_TEXT_LENGTH)
    private byte[] value;

    public XmlEntity() {
    }

    public XmlEntity(String id, byte[] value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns the stored array itself, so writing into it changes the entity's value.
     */
    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }
}
