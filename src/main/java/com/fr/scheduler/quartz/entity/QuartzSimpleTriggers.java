package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Id;
import com.fr.third.javax.persistence.Table;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Objects;

/**
 * 简单触发器的重复设置, a row of the Quartz JDBC job store table QRTZ_SIMPLE_TRIGGERS.
 * Mapped so that the table is created with the other tables of the base database; Quartz
 * itself reads and writes it through JDBC.
 */
@Entity
@Table(name = QuartzSimpleTriggers.TABLE_NAME)
public class QuartzSimpleTriggers implements Serializable {

    private static final long serialVersionUID = 39584612347734924L;

    /**
     * Quartz runs its own SQL against this name, so it must match the table name Quartz uses.
     */
    public static final String TABLE_NAME = "QRTZ_SIMPLE_TRIGGERS";

    @Id
    @Column(name = "SCHED_NAME", nullable = false, length = 120)
    private String scheduleName;

    @Id
    @Column(name = "TRIGGER_NAME", nullable = false, length = 200)
    private String triggerName;

    /**
     * The key repeats the key of QRTZ_TRIGGERS; this row adds the repeat settings to that trigger.
     */
    @Id
    @Column(name = "TRIGGER_GROUP", nullable = false, length = 200)
    private String triggerGroup;

    /**
     * Quartz stores -1 here to repeat indefinitely, so the column must accept negative values.
     */
    @Column(name = "REPEAT_COUNT", precision = 19, scale = 0)
    private BigInteger repeatCount;

    /**
     * Milliseconds between firings; for example, 60000 fires once a minute.
     */
    @Column(name = "REPEAT_INTERVAL", precision = 19, scale = 0)
    private BigInteger repeatInterval;

    /**
     * Counts firings so far. Quartz compares it with REPEAT_COUNT to know when the trigger is
     * done.
     */
    @Column(name = "TIMES_TRIGGERED", precision = 19, scale = 0)
    private BigInteger repeatTriggered;

    public QuartzSimpleTriggers() {
    }

    /**
     * Rows are identified by their key columns only.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QuartzSimpleTriggers)) {
            return false;
        }
        QuartzSimpleTriggers other = (QuartzSimpleTriggers) o;
        return Objects.equals(scheduleName, other.scheduleName)
                && Objects.equals(triggerName, other.triggerName)
                && Objects.equals(triggerGroup, other.triggerGroup);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal rows always share a hash code.
        return Objects.hash(scheduleName, triggerName, triggerGroup);
    }
}
