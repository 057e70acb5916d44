package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Id;
import com.fr.third.javax.persistence.Lob;
import com.fr.third.javax.persistence.Table;

import java.io.Serializable;
import java.util.Objects;

/**
 * Quartz 日历, a row of the Quartz JDBC job store table QRTZ_CALENDARS.
 * Mapped so that the table is created with the other tables of the base database; Quartz
 * itself reads and writes it through JDBC.
 */
@Entity
@Table(name = QuartzCalendars.TABLE_NAME)
public class QuartzCalendars implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 860045465846594945L;

    /**
     * Quartz runs its own SQL against this name, so it must match the table name Quartz uses.
     */
    public static final String TABLE_NAME = "QRTZ_CALENDARS";

    @Id
    @Column(name = "SCHED_NAME", nullable = false, length = 120)
    private String scheduleName;

    @Id
    @Column(name = "CALENDAR_NAME", nullable = false, length = 200)
    private String calendarName;

    /**
     * Holds the calendar bytes exactly as Quartz writes them; the mapping only fixes the column
     * type.
     */
    @Lob
    @Column(name = "CALENDAR")
    private byte[] calendar;

    public QuartzCalendars() {
    }

    /**
     * Rows are identified by their key columns only.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QuartzCalendars)) {
            return false;
        }
        QuartzCalendars other = (QuartzCalendars) o;
        // Objects.equals treats two null keys as equal, so two rows with no key set compare equal.
        return Objects.equals(scheduleName, other.scheduleName)
                && Objects.equals(calendarName, other.calendarName);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal rows always share a hash code.
        return Objects.hash(scheduleName, calendarName);
    }
}
