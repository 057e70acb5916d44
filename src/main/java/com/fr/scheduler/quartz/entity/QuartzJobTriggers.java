/*
 * Maps one trigger per row, keyed by schedule name, trigger name and trigger group. Each row
 * points to its job through the job name and group columns and carries a description, timing,
 * priority, state, type, calendar name, misfire setting, a binary job-data block and an extra id
 * column. All time columns are whole numbers of up to 19 digits held as BigInteger. Equality and
 * hashing use only the three key fields, so rows that differ in state or schedule still compare
 * equal.
 */
package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Id;
import com.fr.third.javax.persistence.Lob;
import com.fr.third.javax.persistence.Table;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Objects;

/**
 * 一个触发器 (Quartz trigger), a row of the Quartz JDBC job store table QRTZ_TRIGGERS.
 * Mapped so that the table is created with the other tables of the base database; Quartz
 * itself reads and writes it through JDBC.
 */
@Entity
@Table(name = QuartzJobTriggers.TABLE_NAME)
public class QuartzJobTriggers implements Serializable {

    private static final long serialVersionUID = 461032546967037998L;

    public static final String TABLE_NAME = "QRTZ_TRIGGERS";

    /**
     * The three non-null key columns together identify a row; the same trigger name may appear in
     * another group or schedule.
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
     * JOB_NAME and JOB_GROUP are nullable and sit outside the key, so they take no part in equals
     * or hashCode.
     */
    @Column(name = "JOB_NAME", length = 200)
    private String jobName;

    @Column(name = "JOB_GROUP", length = 200)
    private String jobGroup;

    @Column(name = "DESCRIPTION", length = 250)
    private String description;

    /**
     * NEXT_FIRE_TIME, PREV_FIRE_TIME, START_TIME and END_TIME all use precision 19 and scale 0, so
     * no fractional part is stored.
     */
    @Column(name = "NEXT_FIRE_TIME", precision = 19, scale = 0)
    private BigInteger nextFireTime;

    @Column(name = "PREV_FIRE_TIME", precision = 19, scale = 0)
    private BigInteger prevFireTime;

    @Column(name = "PRIORITY")
    private Integer priority;

    @Column(name = "TRIGGER_STATE", length = 16)
    private String triggerState;

    @Column(name = "TRIGGER_TYPE", length = 8)
    private String triggerType;

    @Column(name = "START_TIME", precision = 19, scale = 0)
    private BigInteger startTime;

    @Column(name = "END_TIME", precision = 19, scale = 0)
    private BigInteger endTime;

    @Column(name = "CALENDAR_NAME", length = 200)
    private String calendarName;

    @Column(name = "MISFIRE_INSTR")
    private Integer misfireInstr;

    @Lob
    @Column(name = "JOB_DATA")
    private byte[] jobData;

    /**
     * Nullable and outside the key, so its value never affects equality or hashing.
     */
    @Column(name = "APPOINT_ID", length = 200)
    private String appointId;

    public QuartzJobTriggers() {
    }

    /**
     * Rows are identified by their key columns only.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QuartzJobTriggers)) {
            return false;
        }
        QuartzJobTriggers other = (QuartzJobTriggers) o;
        // All three key parts must match; a null part matches only null.
        return Objects.equals(scheduleName, other.scheduleName)
                && Objects.equals(triggerName, other.triggerName)
                && Objects.equals(triggerGroup, other.triggerGroup);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, keeping the equals/hashCode contract.
        return Objects.hash(scheduleName, triggerName, triggerGroup);
    }
}
