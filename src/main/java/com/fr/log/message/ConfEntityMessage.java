/*
 * Persistent record of one configuration entry, stored as an id/value string pair in table
 * fine_record_conf on top of the time field inherited from AbstractMessage. New records come from
 * build, while the no-argument constructor serves the persistence provider when rows are loaded.
 */
package com.fr.log.message;

import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Table;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 *  记录configuration信息
 */
@Entity
@Table(name = "fine_record_conf")
public class ConfEntityMessage extends AbstractMessage {

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_VALUE = "value";

    /**
     * Column names in the order time, id, value; the list is read-only, so add or remove throws
     * UnsupportedOperationException, and "time" is written literally because the inherited column
     * has no constant here.
     */
    public static final List<String> COLUMN = Collections.unmodifiableList(Arrays.asList(
            "time",
            COLUMN_ID,
            COLUMN_VALUE
    ));

    /**
     * Both string columns declare precision 10 * 1024, that is 10240.
     */
    @Column(name = COLUMN_ID, precision = 10 * 1024)
    private String id;

    @Column(name = COLUMN_VALUE, precision = 10 * 1024)
    private String value;

    /**
     * Protected, so only subclasses and the persistence provider can create empty instances.
     */
    protected ConfEntityMessage() {
    }

    private ConfEntityMessage(String id, String value) {
        this.id = id;
        this.value = value;
    }

    /**
     * Factory for new records, since the constructors are not public. Arguments are stored as given,
     * with no null or empty checks.
     */
    public static ConfEntityMessage build(String id, String value) {

        return new ConfEntityMessage(id, value);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
