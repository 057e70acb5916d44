/*
 * Mutable measurement result with chained setters; Measurable.durableEntity takes it to build a
 * persistable entity.
 */
package com.fr.intelli.record;

public class MeasureObject {
    /**
     * Every field starts at zero or the empty string, so a value never set reads as 0 or "" rather
     * than null.
     */
    private long consume = 0;
    private long memory = 0;
    private long sqlTime = 0;
    private String sql = "";

    public static MeasureObject create() {
        return new MeasureObject();
    }

    private MeasureObject() {
    }

    public MeasureObject consume(long consume) {
        this.consume = consume;
        return this;
    }

    public MeasureObject memory(long memory) {
        this.memory = memory;
        return this;
    }

    public MeasureObject sql(String sql) {
        this.sql = sql;
        return this;
    }

    public long getConsume() {
        return consume;
    }

    public long getMemory() {
        return memory;
    }

    public String getSql() {
        return sql;
    }

    public long getSqlTime() {
        return sqlTime;
    }


    /**
     * Like the other setters, returns this so calls chain, for example
     * create().consume(12).sqlTime(3).
     */
    public MeasureObject sqlTime(long sqlTime) {
        this.sqlTime = sqlTime;
        return this;
    }
}
