/*
 * Value key pairing a class with a field name for use in hash-based collections; equals and
 * hashCode both use the two parts.
 */
package com.fr.config.holder;

public class CheckedKey {
    private Class clazz;
    private String fieldName;

    public CheckedKey(Class clazz, String fieldName) {
        // These asserts run only when assertions are enabled; otherwise a null makes equals or
        // hashCode throw NullPointerException.
        assert clazz != null;
        assert fieldName != null;

        this.clazz = clazz;
        this.fieldName = fieldName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CheckedKey key = (CheckedKey) o;

        if (!clazz.equals(key.clazz)) return false;
        return fieldName.equals(key.fieldName);
    }

    @Override
    public int hashCode() {
        // Multiplier-31 combination of both fields, consistent with equals.
        int result = clazz.hashCode();
        result = 31 * result + fieldName.hashCode();
        return result;
    }
}
