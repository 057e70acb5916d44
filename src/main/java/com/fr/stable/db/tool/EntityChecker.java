/*
 * Validates annotated entity classes by reflection and throws an AssertionError at the first rule
 * a class breaks. checkClass first requires an Entity or Table annotation and a table name of at
 * most 27 characters. It then checks Column fields, walking up the chain of annotated superclasses
 * first so that inherited fields are checked before the class's own.
 */
package com.fr.stable.db.tool;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.db.entity.converter.BaseConverter;
import com.fr.third.javassist.Modifier;
import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Convert;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.MappedSuperclass;
import com.fr.third.javax.persistence.Table;

import java.lang.reflect.Field;

public class EntityChecker {
    /**
     * Classes are checked in argument order, so the first failing class stops the rest.
     */
    public static void check(Class... clses) {
        for (Class cls : clses) {
            checkClass(cls);
        }
    }

    public static void checkClass(Class clazz) {
        checkTableName(clazz);
        checkClassFields(clazz);
    }

    private static void checkClassFields(Class clazz) {
        // Only the direct superclass is looked at each step, so the walk stops at the first
        // ancestor without MappedSuperclass, Entity or Table.
        Class parentEntityClass = getParentEntityClass(clazz);
        if (parentEntityClass != null) {
            checkClassFields(parentEntityClass);
        }
        Field[] declaredFields = clazz.getDeclaredFields();
        for (Field field : declaredFields) {
            checkField(clazz, field);
        }
    }

    private static void checkTableName(Class clazz) {
        Entity entityAnno = (Entity) clazz.getAnnotation(Entity.class);
        Table tableAnno = (Table) clazz.getAnnotation(Table.class);
        if (entityAnno == null && tableAnno == null) {
            throw new AssertionError(clazz.getName() + " is not an entity");
        }
        // Only a non-empty Table name overrides the simple class name; an Entity name is not
        // consulted here.
        String tableName = clazz.getSimpleName();
        if (tableAnno != null && !"".equals(tableAnno.name())) {
            tableName = tableAnno.name();
        }
        // For example, a 27-character name passes and a 28-character name throws.
        if (tableName.length() > 27) {
            throw new AssertionError(clazz.getName() + ": table name too long");
        }
    }

    private static void checkField(Class clazz, Field field) {
        // Static fields are not mapped columns, so they are skipped before any annotation is read.
        if (Modifier.isStatic(field.getModifiers())) {
            return;
        }
        Column colAnno = field.getAnnotation(Column.class);
        if (colAnno == null) {
            return;
        }
        if (!"".equals(colAnno.columnDefinition())) {
            throw new AssertionError(clazz.getName() + "#" + field.getName() + ": custom columnDefinition is forbidden, just use length");
        }
        Convert convertAnno = field.getAnnotation(Convert.class);
        if (convertAnno != null) {
            Class converter = convertAnno.converter();
            // void.class is the JPA default for an unset converter; a set converter outside
            // BaseConverter is only logged, and checking goes on.
            if (converter != void.class && !BaseConverter.class.isAssignableFrom(converter)) {
                FineLoggerFactory.getLogger().error(new AssertionError(), "{}#{}: converter {} must be subclass of {}", clazz.getName(), field.getName(), converter.getName(), BaseConverter.class.getName());
            }
        }
    }

    private static Class getParentEntityClass(Class clazz) {
        Class cls = clazz.getSuperclass();
        if (cls == null) {
            return null;
        }
        MappedSuperclass mappedSuperclassAnno = (MappedSuperclass) cls.getAnnotation(MappedSuperclass.class);
        Entity entityAnno = (Entity) cls.getAnnotation(Entity.class);
        Table tableAnno = (Table) cls.getAnnotation(Table.class);
        if (mappedSuperclassAnno != null || entityAnno != null || tableAnno != null) {
            return cls;
        }
        return null;
    }
}
