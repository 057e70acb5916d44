/*
 * Defines a persisted timing record: each ConsumePoint maps to one row of the
 * fine_intelli_consume_point table and holds an id, an Original source stored as its int code,
 * start and finish times, the consumed duration, memory, caller details and free text. Points are
 * made either by the static create overloads, each filling a different subset of fields and
 * leaving the rest at Java defaults, or by the nested Builder, which sets every field and can hand
 * the point straight to the registered Metric. The body column holds JSON written and read through
 * one shared Jackson mapper.
 */
package com.fr.intelli.record;

import com.fr.log.FineLoggerFactory;
import com.fr.third.fasterxml.jackson.core.JsonProcessingException;
import com.fr.third.fasterxml.jackson.databind.ObjectMapper;
import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Table;

@Entity
@Table(name = "fine_intelli_consume_point")
public class ConsumePoint {

    public final static String COLUMN_ID = "id";
    public final static String COLUMN_SOURCE = "source";
    public final static String COLUMN_TIME = "time";
    public final static String COLUMN_FINISH = "finish";
    public final static String COLUMN_CONSUME = "consume";
    public final static String COLUMN_MEMORY = "memory";
    public final static String COLUMN_USERNAME = "username";
    public final static String COLUMN_IP = "ip";
    public final static String COLUMN_TITLE = "title";
    public final static String COLUMN_TEXT = "text";
    public final static String COLUMN_TYPE = "type";
    public final static String COLUMN_COMMENT = "comment";
    public final static String COLUMN_BODY = "body";

    /**
     * One Jackson mapper shared by all instances and used by both body conversion methods.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    @Column(name = COLUMN_ID)
    private String id;
    /**
     * Stored as Original.toInt() rather than as the enum, so -1 means UNDEFINED, and 0 remains
     * wherever a constructor takes no source.
     */
    @Column(name = COLUMN_SOURCE)
    private int source;
    @Column(name = COLUMN_TIME)
    private long time;
    @Column(name = COLUMN_FINISH)
    private long finish;
    /**
     * Duration of the measured work; only the four-argument create derives it, as finish - time,
     * and every other path takes it as given.
     */
    @Column(name = COLUMN_CONSUME)
    private long consume;

    @Column(name = COLUMN_MEMORY)
    private long memory;

    @Column(name = COLUMN_USERNAME)
    private String username;

    @Column(name = COLUMN_IP)
    private String ip;

    @Column(name = COLUMN_TITLE)
    private String title;

    @Column(name = COLUMN_TEXT)
    private String text;

    @Column(name = COLUMN_TYPE)
    private String type;

    @Column(name = COLUMN_COMMENT)
    private String comment;

    /**
     * JSON text; setBodyObject and getBodyObject convert between it and objects.
     */
    @Column(name = COLUMN_BODY)
    private String body;


    public static ConsumePoint create(String id, long consume, Original source){
        return new ConsumePoint(id, consume, source);
    }

    /**
     * Derives consume from the two timestamps and fixes source to EMBED: time 1000 and finish 1250
     * give consume 250.
     */
    public static ConsumePoint create(String id, String title, long time, long finish){
        return create(id,title,time,finish,finish - time, Original.EMBED);
    }

    public static ConsumePoint create(String id, String title, long time, long finish, long consume, Original source){
        return new ConsumePoint(id, title, time, finish, consume, source);
    }

    public static ConsumePoint create(String id, long time, long finish, long consume, Original source){
        return new ConsumePoint(id, time, finish, consume, source);
    }

    /**
     * Takes no source, so source keeps the int default 0, which matches no Original code;
     * Original.parse would map it to EMBED.
     */
    public static ConsumePoint create(String id, String title, long consume){
        return new ConsumePoint(id, title, consume);
    }

    public static ConsumePoint create(String id, String title, Original original){
        return new ConsumePoint(id, title, original);
    }
    /**
     * Serializes object into body through setBodyObject; a null object leaves body null.
     */
    public static ConsumePoint create(String id, String title, Original original, long consume, Object object){
        return new ConsumePoint(id, title, original, consume, object);
    }

    /**
     * JPA requires a no-arg constructor to load rows; it is private so other code goes through
     * create or Builder.
     */
    private ConsumePoint() {
    }

    private ConsumePoint(String id, long consume, Original source) {
        this.id = id;
        this.consume = consume;
        this.source = source.toInt();
    }

    private ConsumePoint(String id, long time, long finish, long consume, Original source) {
        this.id = id;
        this.time = time;
        this.finish = finish;
        this.consume = consume;
        this.source = source.toInt();
    }


    private ConsumePoint(String id, String title, long time, long finish, long consume, Original source) {
        this.id = id;
        this.title = title;
        this.time = time;
        this.finish = finish;
        this.consume = consume;
        this.source = source.toInt();
    }

    private ConsumePoint(String id, String title, Original source, Object body) {
        this(id,title,source);
        setBodyObject(body);
    }

    /**
     * Delegates to the int-source constructor and then serializes body, so body is set only when
     * that object is non-null and serializes.
     */
    private ConsumePoint(String id, String title, Original source, long consume, Object body) {
        this(id,title,source.toInt(),consume);
        setBodyObject(body);
    }

    private ConsumePoint(String id, String title, Original source) {
        this.id = id;
        this.title = title;
        this.source = source.toInt();
    }

    private ConsumePoint(String id, String title, long consume) {
        this.id = id;
        this.title = title;
        this.consume = consume;
    }

    /**
     * Takes the source already converted to its int code; the five-argument create reaches it
     * through the constructor above.
     */
    private ConsumePoint(String id, String title, int source, long consume) {
        this.id = id;
        this.title = title;
        this.source = source;
        this.consume = consume;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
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

    public long getFinish() {
        return finish;
    }

    public void setFinish(long finish) {
        this.finish = finish;
    }

    public long getConsume() {
        return consume;
    }

    public void setConsume(long consume) {
        this.consume = consume;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getMemory() {
        return memory;
    }

    public void setMemory(long memory) {
        this.memory = memory;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Writes body as the JSON form of the given object. A null argument leaves body untouched; a
     * serialization failure is logged and also leaves body untouched, so callers never see the
     * exception.
     */
    public void setBodyObject(Object body){
        if (body != null){
            try {
                setBody(mapper.writeValueAsString(body));
            } catch (JsonProcessingException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * Parses body as JSON into target and returns null when body is null; Jackson parse and
     * mapping errors propagate to the caller.
     */
    public <T> T getBodyObject(Class<T> target) throws Exception {
        T result = null;
        if (this.body != null){
            result = mapper.readValue(body, target);
        }
        return result;
    }

    /**
     * Fluent builder whose setters all return this; only build turns the collected values into a
     * ConsumePoint.
     */
    public static class Builder{
        private String id;
        /**
         * Must be set before build, because build passes it to create, which calls toInt on it.
         */
        private Original source;
        /**
         * Defaults to the moment the Builder is constructed, not the moment build runs.
         */
        private long time = System.currentTimeMillis();
        private long finish;
        /**
         * Not derived from time and finish; stays 0 unless consume is called.
         */
        private long consume;
        private long memory;
        private String username;
        private String ip;
        private String title;
        private String text;
        private String type;
        private String comment;
        private String body;
        /**
         * When non-null, build serializes it into body after the plain body string has been set,
         * which replaces that string.
         */
        private Object bodyObject;

        public Builder id(String id){
            this.id = id;
            return this;
        }

        public Builder source(Original source){
            this.source = source;
            return this;
        }

        public Builder time(long time){
            this.time = time;
            return this;
        }

        public Builder finish(long finish){
            this.finish = finish;
            return this;
        }

        public Builder consume(long consume){
            this.consume = consume;
            return this;
        }

        public Builder memory(long memory){
            this.memory = memory;
            return this;
        }

        public Builder username(String username){
            this.username = username;
            return this;
        }

        public Builder ip(String ip){
            this.ip = ip;
            return this;
        }

        public Builder title(String title){
            this.title = title;
            return this;
        }

        public Builder text(String text){
            this.text = text;
            return this;
        }

        public Builder type(String type){
            this.type = type;
            return this;
        }

        public Builder comment(String comment){
            this.comment = comment;
            return this;
        }

        public Builder body(String body){
            this.body = body;
            return this;
        }

        public Builder bodyObject(Object bodyObject){
            this.bodyObject = bodyObject;
            return this;
        }

        /**
         * Starts from the create overload that takes id, consume and source, then copies each
         * remaining field through setters; order matters only for body, whose string is written
         * first and then overwritten by the bodyObject JSON when one is set and serializes.
         */
        public ConsumePoint build(){
            ConsumePoint consume = ConsumePoint.create(id, this.consume, source);
            consume.setTime(time);
            consume.setFinish(finish);
            consume.setTitle(title);
            consume.setText(text);
            consume.setType(type);
            consume.setComment(comment);
            consume.setBody(body);
            consume.setIp(ip);
            consume.setUsername(username);
            consume.setMemory(memory);
            if (bodyObject != null){
                consume.setBodyObject(bodyObject);
            }
            return consume;

        }

        /**
         * Builds the point and submits it to whichever Metric MetricRegistry holds at that moment.
         */
        public void buildAndRecord(){
            ConsumePoint point = build();
            MetricRegistry.getMetric().submit(point);
        }
    }
}
