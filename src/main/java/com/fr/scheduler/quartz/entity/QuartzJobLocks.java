package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Id;
import com.fr.third.javax.persistence.Table;

import java.io.Serializable;
import java.util.Objects;

/**
 * 调度器的行锁, a row of the Quartz JDBC job store table QRTZ_LOCKS.
 * Mapped so that the table is created with the other tables of the base database; Quartz
 * itself reads and writes it through JDBC.
 */
@Entity
@Table(name = QuartzJobLocks.TABLE_NAME)
public class QuartzJobLocks implements Serializable {

    private static final long serialVersionUID = 380562511165922532L;

    /**
     * Quartz runs its own SQL against this name, so it must match the table name Quartz uses.
     */
    public static final String TABLE_NAME = "QRTZ_LOCKS";

    @Id
    @Column(name = "SCHED_NAME", nullable = false, length = 120)
    private String scheduleName;

    /**
     * One row per lock name and scheduler. Quartz locks these rows to serialize work, so the rows
     * must exist, not any data in them.
     */
    @Id
    @Column(name = "LOCK_NAME", nullable = false, length = 40)
    private String lockName;

    public QuartzJobLocks() {
    }

    /**
     * Rows are identified by their key columns only.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QuartzJobLocks)) {
            return false;
        }
        QuartzJobLocks other = (QuartzJobLocks) o;
        // Objects.equals treats two null keys as equal.
        return Objects.equals(scheduleName, other.scheduleName)
                && Objects.equals(lockName, other.lockName);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals.
        return Objects.hash(scheduleName, lockName);
    }
}
