package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Id;
import com.fr.third.javax.persistence.Lob;
import com.fr.third.javax.persistence.Table;

import java.io.Serializable;
import java.util.Objects;

/**
 * 以序列化数据保存的自定义触发器, a row of the Quartz JDBC job store table QRTZ_BLOB_TRIGGERS.
 * Mapped so that the table is created with the other tables of the base database; Quartz
 * itself reads and writes it through JDBC.
 */
@Entity
@Table(name = QuartzBlobTriggers.TABLE_NAME)
public class QuartzBlobTriggers implements Serializable {

    private static final long serialVersionUID = 569897191895481210L;

    public static final String TABLE_NAME = "QRTZ_BLOB_TRIGGERS";

    /**
     * The three Id columns together form the composite key: scheduler, trigger name and trigger
     * group.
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
     * The serialized trigger, held as a large object; it is left out of equals and hashCode.
     */
    @Lob
    @Column(name = "BLOB_DATA")
    private byte[] blobData;

    /**
     * The no-argument constructor is required by the persistence provider.
     */
    public QuartzBlobTriggers() {
    }

    /**
     * Rows are identified by their key columns only.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QuartzBlobTriggers)) {
            return false;
        }
        QuartzBlobTriggers other = (QuartzBlobTriggers) o;
        // Objects.equals treats two null keys as equal, so rows whose key fields are all null
        // compare equal.
        return Objects.equals(scheduleName, other.scheduleName)
                && Objects.equals(triggerName, other.triggerName)
                && Objects.equals(triggerGroup, other.triggerGroup);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal rows always have equal hash codes.
        return Objects.hash(scheduleName, triggerName, triggerGroup);
    }
}
