package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Id;
import com.fr.third.javax.persistence.Lob;
import com.fr.third.javax.persistence.Table;

import java.io.Serializable;
import java.util.Objects;

/**
 * 一个定时任务 (Quartz job detail), a row of the Quartz JDBC job store table QRTZ_JOB_DETAILS.
 * Mapped so that the table is created with the other tables of the base database; Quartz
 * itself reads and writes it through JDBC.
 */
@Entity
@Table(name = QuartzJobDetail.TABLE_NAME)
public class QuartzJobDetail implements Serializable {

    private static final long serialVersionUID = 434302086052424561L;

    /**
     * Quartz runs its own SQL against this name, so it must match the table name Quartz uses.
     */
    public static final String TABLE_NAME = "QRTZ_JOB_DETAILS";

    @Id
    @Column(name = "SCHED_NAME", nullable = false, length = 120)
    private String scheduleName;

    @Id
    @Column(name = "JOB_NAME", nullable = false, length = 200)
    private String jobName;

    /**
     * A job is keyed by name and group within one scheduler, so the same name can exist in
     * different groups.
     */
    @Id
    @Column(name = "JOB_GROUP", nullable = false, length = 200)
    private String jobGroup;

    @Column(name = "DESCRIPTION", length = 250)
    private String description;

    /**
     * Quartz loads the job class by this name, so the stored value must be a fully qualified class
     * name.
     */
    @Column(name = "JOB_CLASS_NAME", length = 250)
    private String jobClassName;

    /**
     * Boolean wrappers keep the column nullable; a null reads back as null, not false.
     */
    @Column(name = "IS_DURABLE")
    private Boolean isDurable;

    @Column(name = "IS_NONCONCURRENT")
    private Boolean isNonconcurrent;

    @Column(name = "IS_UPDATE_DATA")
    private Boolean isUpdateData;

    @Column(name = "REQUESTS_RECOVERY")
    private Boolean requestsRecovery;

    /**
     * Holds the job data bytes as Quartz writes them.
     */
    @Lob
    @Column(name = "JOB_DATA")
    private byte[] jobDate;

    public QuartzJobDetail() {
    }

    /**
     * Rows are identified by their key columns only.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QuartzJobDetail)) {
            return false;
        }
        QuartzJobDetail other = (QuartzJobDetail) o;
        return Objects.equals(scheduleName, other.scheduleName)
                && Objects.equals(jobName, other.jobName)
                && Objects.equals(jobGroup, other.jobGroup);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal rows always share a hash code.
        return Objects.hash(scheduleName, jobName, jobGroup);
    }
}
