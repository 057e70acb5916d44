package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Id;
import com.fr.third.javax.persistence.Table;

import java.io.Serializable;
import java.util.Objects;

/**
 * 暂停的触发器组, a row of the Quartz JDBC job store table QRTZ_PAUSED_TRIGGER_GRPS.
 * Mapped so that the table is created with the other tables of the base database; Quartz
 * itself reads and writes it through JDBC.
 */
@Entity
@Table(name = QuartzPausedTriggersGRPS.TABLE_NAME)
public class QuartzPausedTriggersGRPS implements Serializable {

    private static final long serialVersionUID = 121480742669116851L;

    /**
     * Quartz runs its own SQL against this name, so it must match the table name Quartz uses.
     */
    public static final String TABLE_NAME = "QRTZ_PAUSED_TRIGGER_GRPS";

    @Id
    @Column(name = "SCHED_NAME", nullable = false, length = 120)
    private String scheduleName;

    /**
     * There are no columns besides the key, so the presence of a row is the whole record that a
     * group is paused.
     */
    @Id
    @Column(name = "TRIGGER_GROUP", nullable = false, length = 200)
    private String triggerGroup;

    public QuartzPausedTriggersGRPS() {
    }

    /**
     * Rows are identified by their key columns only.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QuartzPausedTriggersGRPS)) {
            return false;
        }
        QuartzPausedTriggersGRPS other = (QuartzPausedTriggersGRPS) o;
        // Objects.equals treats two null keys as equal.
        return Objects.equals(scheduleName, other.scheduleName)
                && Objects.equals(triggerGroup, other.triggerGroup);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal rows always share a hash code.
        return Objects.hash(scheduleName, triggerGroup);
    }
}
