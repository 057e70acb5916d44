package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Id;
import com.fr.third.javax.persistence.Table;

import java.io.Serializable;
import java.util.Objects;

/**
 * cron 触发器的表达式和时区, a row of the Quartz JDBC job store table QRTZ_CRON_TRIGGERS.
 * Mapped so that the table is created with the other tables of the base database; Quartz
 * itself reads and writes it through JDBC.
 */
@Entity
@Table(name = QuartzCronTriggers.TABLE_NAME)
public class QuartzCronTriggers implements Serializable {

    private static final long serialVersionUID = 340460537709815856L;

    /**
     * Quartz runs its own SQL against this name, so it must match the table name Quartz uses.
     */
    public static final String TABLE_NAME = "QRTZ_CRON_TRIGGERS";

    /**
     * The three key columns repeat the key of QRTZ_TRIGGERS; each row adds the cron schedule to
     * the trigger row with the same key.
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
     * The expression is stored as text and is bounded to 120 characters by this column.
     */
    @Column(name = "CRON_EXPRESSION", length = 120)
    private String cronExpression;

    @Column(name = "TIME_ZONE_ID", length = 80)
    private String timeZoneID;

    public QuartzCronTriggers() {
    }

    /**
     * Rows are identified by their key columns only.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QuartzCronTriggers)) {
            return false;
        }
        QuartzCronTriggers other = (QuartzCronTriggers) o;
        // Only the key columns take part, so rows with different expressions but the same key are
        // equal.
        return Objects.equals(scheduleName, other.scheduleName)
                && Objects.equals(triggerName, other.triggerName)
                && Objects.equals(triggerGroup, other.triggerGroup);
    }

    @Override
    public int hashCode() {
        return Objects.hash(scheduleName, triggerName, triggerGroup);
    }
}
