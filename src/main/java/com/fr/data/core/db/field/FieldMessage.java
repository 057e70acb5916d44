/*
 * Read-only holder of a table field's name, type and comment as strings; all three are set by the
 * constructor, with no setters, and are returned unchanged by the getters.
 */
package com.fr.data.core.db.field;

/**
 * 数据库表中一个字段的信息: 字段名, 类型与注释
 */
public class FieldMessage {

    private String fieldName;
    private String fieldType;
    private String fieldComment;

    public FieldMessage(String fieldName, String fieldType, String fieldComment) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.fieldComment = fieldComment;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getFieldComment() {
        return fieldComment;
    }
}
