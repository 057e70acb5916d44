/*
 * Persisted entity for one focus event, mapped column by column through the COLUMN_ constants. The
 * factory methods stamp the creation time and store the source as its int code. An optional body
 * object is kept as a JSON string through one shared Jackson ObjectMapper and read back into a
 * given class. Getters and setters expose every column.
 */
package com.fr.intelli.record;

import com.fr.log.FineLoggerFactory;
import com.fr.third.fasterxml.jackson.core.JsonProcessingException;
import com.fr.third.fasterxml.jackson.databind.ObjectMapper;
import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Table;

import java.util.Date;

/**
 * Persisted record of one focus event (a function that was used); time is the moment the point is
 * created, and an optional body object is kept as JSON.
 */
@Entity
@Table(name = "fine_intelli_focus_point")
public class FocusPoint {

    public final static String COLUMN_ID = "id";
    public final static String COLUMN_TEXT = "text";
    public final static String COLUMN_SOURCE = "source";
    public final static String COLUMN_TIME = "time";
    public final static String COLUMN_USERNAME = "username";
    public final static String COLUMN_IP = "ip";
    public final static String COLUMN_TITLE = "title";
    public final static String COLUMN_BODY = "body";

    /**
     * setBodyObject and getBodyObject on every point use this single static mapper.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    @Column(name = COLUMN_ID)
    private String id;

    @Column(name = COLUMN_TEXT)
    private String text;

    @Column(name = COLUMN_SOURCE)
    private int source;

    @Column(name = COLUMN_TIME)
    private Date time;

    @Column(name = COLUMN_USERNAME)
    private String username;

    @Column(name = COLUMN_IP)
    private String ip;

    @Column(name = COLUMN_TITLE)
    private String title;

    @Column(name = COLUMN_BODY)
    private String body;

    public static FocusPoint create(String id, String text, Original source) {
        return new FocusPoint(id, text, source);
    }

    /**
     * If the body fails to serialize, the point is still returned and its body is left null.
     */
    public static FocusPoint create(String id, String text, Original source, Object body) {
        FocusPoint point = new FocusPoint(id, text, source);
        point.setBodyObject(body);
        return point;
    }

    /**
     * No-argument constructor for the persistence layer, which builds entities from rows. Code
     * that makes new points goes through create.
     */
    private FocusPoint() {
    }

    private FocusPoint(String id, String text, Original source) {
        this.id = id;
        this.text = text;
        // A null source is stored as the code of Original.UNDEFINED, so a point built here never
        // lacks a source code.
        this.source = (source == null ? Original.UNDEFINED : source).toInt();
        // The time is taken when the point is built, not when it is saved.
        this.time = new Date();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Null input is ignored; a serialization failure is logged and leaves body unchanged.
     */
    public void setBodyObject(Object body) {
        if (body != null) {
            try {
                setBody(mapper.writeValueAsString(body));
            } catch (JsonProcessingException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public <T> T getBodyObject(Class<T> target) throws Exception {
        // A null body gives null. A body that does not parse into target throws the Jackson
        // exception to the caller.
        return this.body == null ? null : mapper.readValue(body, target);
    }
}
