/*
 * Serializable value holding the database type and the schema names where a table was found. Both
 * fields are set only by the constructor, and the getters return them as stored.
 */
package com.fr.data.core.db.dialect.base.key.check;

import com.fr.common.annotations.Compatible;
import com.fr.common.annotations.constant.CompatibleType;

import java.io.Serializable;

/**
 * 表存在数据库的详细信息
 */
@Compatible(type = CompatibleType.SERIALIZED)
public class DataBaseDetail implements Serializable {
    /**
     * Fixed so that already serialized instances still deserialize after the class is recompiled.
     */
    private static final long serialVersionUID = -637025526125459847L;
    private DataBaseType type;
    private String[] schemas;

    /**
     * 初始化数据库信息对象
     *
     * @param type    数据库类型
     * @param schemas schema名称
     */
    public DataBaseDetail(DataBaseType type, String[] schemas) {
        this.type = type;
        this.schemas = schemas;
    }

    public DataBaseType getType() {
        return this.type;
    }

    public String[] getSchemas() {
        return this.schemas;
    }
}
