/*
 * Serializable heartbeat record for one node: its id, an expiry window in milliseconds and the
 * time of the last beat. Construction records a beat at once, beat() refreshes the timestamp, and
 * isOverdue() compares elapsed wall-clock time with the window.
 */
package com.fr.cluster.engine.member.beat;

import com.fr.stable.AssistUtils;

import java.io.Serializable;

/**
 *
 * 节点心跳信息
 *
 */
public class BeatKeeperItem implements Serializable {
    private static final long serialVersionUID = 2787236240253917919L;

    /**
     * 节点ID
     */
    private String name;

    /**
     * 过期时间，大于该时间，则判定为过期
     */
    private long ttl;

    /**
     * 最后心跳时间
     */
    private long lastBeatTime;


    public BeatKeeperItem(String name, long ttl){
        this.name = name;
        this.ttl = ttl;
        // Starting the clock here means a new item is not overdue until ttl milliseconds have
        // passed.
        beat();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public long getLastBeatTime() {
        return lastBeatTime;
    }

    public void setLastBeatTime(long lastBeatTime) {
        this.lastBeatTime = lastBeatTime;
    }

    public void beat() {
        this.lastBeatTime = System.currentTimeMillis();
    }

    public boolean isOverdue(){
        // The comparison is strict: with ttl 10000 and a last beat at 1000, the item is overdue at
        // time 11001 but not at 11000.
        return System.currentTimeMillis() - getLastBeatTime() > getTtl();
    }

    @Override
    public int hashCode() {
        // Hash and equality ignore lastBeatTime, so records with the same name and ttl are equal
        // no matter when they last beat.
        return AssistUtils.hashCode(name, ttl);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BeatKeeperItem && AssistUtils.equals(name, ((BeatKeeperItem) obj).name)
                && AssistUtils.equals(ttl, ((BeatKeeperItem) obj).ttl);
    }
}
