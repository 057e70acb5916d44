/*
 * Maps a row of generic property slots for one trigger, keyed like the trigger entity by schedule
 * name, trigger name and trigger group. There are three string slots of up to 512 characters, two
 * integers, two 19-digit whole numbers, two decimal columns of precision 13 and scale 4, and two
 * booleans, all nullable. Equality and hashing look only at the three key fields, so slot values
 * never affect them.
 */
package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Id;
import com.fr.third.javax.persistence.Table;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Objects;

/**
 * 以通用属性保存的触发器 (calendar interval, daily time interval), a row of the Quartz JDBC job store table QRTZ_SIMPROP_TRIGGERS.
 * Mapped so that the table is created with the other tables of the base database; Quartz
 * itself reads and writes it through JDBC.
 */
@Entity
@Table(name = QuartzSimpropTriggers.TABLE_NAME)
public class QuartzSimpropTriggers implements Serializable {

    private static final long serialVersionUID = 711564742352485736L;

    public static final String TABLE_NAME = "QRTZ_SIMPROP_TRIGGERS";

    /**
     * These three key columns repeat the names, non-null setting and lengths of the trigger
     * entity's key.
     */
    @Id
    @Column(name = "SCHED_NAME", nullable = false, length = 120)
    private String scheduleName;

    @Id
    @Column(name = "TRIGGER_NAME", nullable = false, length = 200)
    private String triggerName;

    @Id
    @Column(name = "TRIGGER_GROUP", nullable = false, length = 200)
    private String triggerGroup;

    /**
     * The three string slots are the only text columns here, each allowing up to 512 characters.
     */
    @Column(name = "STR_PROP_1", length = 512)
    private String strProp1;

    @Column(name = "STR_PROP_2", length = 512)
    private String strProp2;

    @Column(name = "STR_PROP_3", length = 512)
    private String strProp3;

    @Column(name = "INT_PROP_1")
    private Integer intProp1;

    @Column(name = "INT_PROP_2")
    private Integer intProp2;

    @Column(name = "LONG_PROP_1", precision = 19, scale = 0)
    private BigInteger longProp1;

    @Column(name = "LONG_PROP_2", precision = 19, scale = 0)
    private BigInteger longProp2;

    @Column(name = "DEC_PROP_1", precision = 13, scale = 4)
    private BigInteger decProp1;

    @Column(name = "DEC_PROP_2", precision = 13, scale = 4)
    private BigInteger decProp2;

    @Column(name = "BOOL_PROP_1")
    private Boolean boolProp1;

    /**
     * The field boolProp12 maps to column BOOL_PROP_2; the table sees the column name, not the
     * field name.
     */
    @Column(name = "BOOL_PROP_2")
    private Boolean boolProp12;

    public QuartzSimpropTriggers() {
    }

    /**
     * Rows are identified by their key columns only.
     */
    @Override
    public boolean equals(Object o) {
        // The identity check returns early; the instanceof test that follows also returns false
        // for null.
        if (this == o) {
            return true;
        }
        if (!(o instanceof QuartzSimpropTriggers)) {
            return false;
        }
        QuartzSimpropTriggers other = (QuartzSimpropTriggers) o;
        // Every key part must match, and null key parts match only null.
        return Objects.equals(scheduleName, other.scheduleName)
                && Objects.equals(triggerName, other.triggerName)
                && Objects.equals(triggerGroup, other.triggerGroup);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields in the same order as equals.
        return Objects.hash(scheduleName, triggerName, triggerGroup);
    }
}
