/*
 * Base of the persisted record entities that gives each subclass a time column. The column is set
 * to the moment the object is constructed unless setTime replaces it.
 */
package com.fr.log.message;

import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.MappedSuperclass;

import java.util.Date;

/**
 * 各类记录消息的公共父类，记录消息产生的时间
 */
@MappedSuperclass
public abstract class AbstractMessage {

    /**
     * 创建消息的时间
     */
    @Column(name = "time")
    private Date time = new Date();

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
