/*
 * Maps one fired-trigger entry per row, keyed by the pair of schedule name and entry ID, with
 * nullable columns for the trigger, job, instance, fire and schedule times, priority, state and
 * two flags. The class has no behaviour beyond the no-argument constructor a persistence layer
 * needs and an equality that compares only the two key fields. Two objects with the same key but
 * different times or state therefore count as equal and hash alike.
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
 * 正在执行的触发器, a row of the Quartz JDBC job store table QRTZ_FIRED_TRIGGERS.
 * Mapped so that the table is created with the other tables of the base database; Quartz
 * itself reads and writes it through JDBC.
 */
@Entity
@Table(name = QuartzFiredTriggers.TABLE_NAME)
public class QuartzFiredTriggers implements Serializable {

    private static final long serialVersionUID = 457474784111537989L;

    public static final String TABLE_NAME = "QRTZ_FIRED_TRIGGERS";

    /**
     * SCHED_NAME and ENTRY_ID together form the composite key; both must be non-null, and either
     * one alone may repeat across rows.
     */
    @Id
    @Column(name = "SCHED_NAME", nullable = false, length = 120)
    private String scheduleName;

    @Id
    @Column(name = "ENTRY_ID", nullable = false, length = 95)
    private String entryID;

    @Column(name = "TRIGGER_NAME", length = 200)
    private String triggerName;

    @Column(name = "TRIGGER_GROUP", length = 200)
    private String triggerGroup;

    @Column(name = "INSTANCE_NAME", length = 200)
    private String instanceName;

    /**
     * FIRED_TIME and SCHED_TIME, like SCHED_TIME below, are whole numbers of up to 19 digits with
     * scale 0, held as BigInteger so any value of that width fits.
     */
    @Column(name = "FIRED_TIME", precision = 19, scale = 0)
    private BigInteger firedTime;

    @Column(name = "SCHED_TIME", precision = 19, scale = 0)
    private BigInteger scheduleTime;

    @Column(name = "PRIORITY")
    private Integer priority;

    @Column(name = "STATE", length = 16)
    private String state;

    @Column(name = "JOB_NAME", length = 200)
    private String jobName;

    @Column(name = "JOB_GROUP", length = 200)
    private String jobGroup;

    @Column(name = "IS_NONCONCURRENT")
    private Boolean isNonconcurrent;

    @Column(name = "REQUESTS_RECOVERY")
    private Boolean requestsRecovery;

    public QuartzFiredTriggers() {
    }

    /**
     * Rows are identified by their key columns only.
     */
    @Override
    public boolean equals(Object o) {
        // The identity check returns early; the instanceof test that follows also rejects null,
        // since null is never an instance.
        if (this == o) {
            return true;
        }
        if (!(o instanceof QuartzFiredTriggers)) {
            return false;
        }
        QuartzFiredTriggers other = (QuartzFiredTriggers) o;
        // Objects.equals treats two null keys as equal, so two unsaved objects with both keys
        // unset compare equal.
        return Objects.equals(scheduleName, other.scheduleName)
                && Objects.equals(entryID, other.entryID);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, which keeps equal objects in the same hash
        // bucket for sets and maps.
        return Objects.hash(scheduleName, entryID);
    }
}
