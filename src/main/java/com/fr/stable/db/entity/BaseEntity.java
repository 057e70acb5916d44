/*
 * Gives each entity class derived from it a string primary key mapped to the id column, and
 * implements DataRecord's id accessors on that field. The id is whatever the caller passes, since
 * nothing here generates one.
 */
package com.fr.stable.db.entity;

import com.fr.stable.db.data.DataRecord;
import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Id;
import com.fr.third.javax.persistence.MappedSuperclass;

/**
 * 数据库实体的基类, 以字符串id为主键
 */
@MappedSuperclass
public abstract class BaseEntity implements DataRecord {

    private static final long serialVersionUID = 3217765913419845375L;

    @Id
    @Column(name = "id")
    private String id;

    public BaseEntity() {
    }

    public BaseEntity(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
