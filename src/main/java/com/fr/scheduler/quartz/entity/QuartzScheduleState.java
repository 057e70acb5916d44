package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Id;
import com.fr.third.javax.persistence.Table;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Objects;

/**
 * 调度器实例的签到状态, a row of the Quartz JDBC job store table QRTZ_SCHEDULER_STATE.
 * Mapped so that the table is created with the other tables of the base database; Quartz
 * itself reads and writes it through JDBC.
 */
@Entity
@Table(name = QuartzScheduleState.TABLE_NAME)
public class QuartzScheduleState implements Serializable {

    private static final long serialVersionUID = 673374915898652277L;

    /**
     * Quartz runs its own SQL against this name, so it must match the table name Quartz uses.
     */
    public static final String TABLE_NAME = "QRTZ_SCHEDULER_STATE";

    @Id
    @Column(name = "SCHED_NAME", nullable = false, length = 120)
    private String scheduleName;

    /**
     * One row per scheduler instance, so each clustered node checks in on its own row.
     */
    @Id
    @Column(name = "INSTANCE_NAME", nullable = false, length = 200)
    private String instanceName;

    /**
     * Epoch milliseconds of the last check-in, held as a Java long.
     */
    @Column(name = "LAST_CHECKIN_TIME", precision = 19, scale = 0)
    private BigInteger lastCheckinTime;

    /**
     * In milliseconds. Quartz compares the last check-in plus this interval with the current time
     * to decide a node has failed.
     */
    @Column(name = "CHECKIN_INTERVAL", precision = 19, scale = 0)
    private BigInteger checkinInterval;

    public QuartzScheduleState() {
    }

    /**
     * Rows are identified by their key columns only.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QuartzScheduleState)) {
            return false;
        }
        QuartzScheduleState other = (QuartzScheduleState) o;
        return Objects.equals(scheduleName, other.scheduleName)
                && Objects.equals(instanceName, other.instanceName);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals.
        return Objects.hash(scheduleName, instanceName);
    }
}
