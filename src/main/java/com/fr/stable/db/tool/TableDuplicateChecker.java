/*
 * Tracks which table names are claimed by registered entity classes and rejects a class whose
 * table name, or its direct superclass's, is already held by a different class. Adding an entity
 * also records its annotated superclass, whose name stays claimed while any registered subclass
 * remains. The check methods only read state and the add methods only write it, so checkAndAdd
 * runs them in that order.
 */
package com.fr.stable.db.tool;

import com.fr.stable.StringUtils;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Table;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TableDuplicateChecker {
    /**
     * A shared instance through getDefault; the public constructor still lets callers keep
     * separate registries.
     */
    private static final TableDuplicateChecker defaultChecker = new TableDuplicateChecker();

    /**
     * Owner of each claimed name; used to tell a re-registration of the same class from a clash.
     */
    private Map<Class /*entity class*/, String /*table name*/> tableNameMap;
    /**
     * Every claimed name, for the duplicate lookup.
     */
    private Set<String /*table name*/> tableNameSet;
    /**
     * Registered subclasses per superclass, used to release the superclass's name when its last
     * subclass is removed.
     */
    private Map<Class /*parent class*/, Set<Class /*child class*/>> childClassMap;
    private Map<Class /*child class*/, Class /*parent class*/> parentClassMap;

    public TableDuplicateChecker() {
        tableNameMap = new HashMap<Class, String>();
        tableNameSet = new HashSet<String>();
        childClassMap = new HashMap<Class, Set<Class>>();
        parentClassMap = new HashMap<Class, Class>();
    }

    public static TableDuplicateChecker getDefault() {
        return defaultChecker;
    }

    /**
     * Performs no duplicate check; a class with no table name is ignored.
     */
    public void addEntityClass(Class clazz) {
        String tableName = getTableName(clazz);
        if (tableName == null) {
            return;
        }

        tableNameMap.put(clazz, tableName);
        tableNameSet.add(tableName);

        Class superClass = clazz.getSuperclass();
        String superTableName = getTableName(superClass);
        if (superTableName != null) {
            tableNameMap.put(superClass, superTableName);
            tableNameSet.add(superTableName);

            parentClassMap.put(clazz, superClass);

            Set<Class> childClasses = childClassMap.get(superClass);
            // Because the set ignores duplicates, adding the same class twice leaves one entry.
            if (childClasses == null) {
                childClasses = new HashSet<Class>();
                childClasses.add(clazz);
                childClassMap.put(superClass, childClasses);
            }
            childClasses.add(clazz);
        }
    }

    public void addEntityClasses(Set<Class> clazzSet) {
        for (Class clazz : clazzSet) {
            addEntityClass(clazz);
        }
    }

    /**
     * Classes never added, or known only as a superclass, have no parent entry, so their removal
     * stops early or skips the parent step.
     */
    public void removeEntityClass(Class clazz) {
        String tableName = tableNameMap.get(clazz);
        if (tableName == null) {
            return;
        }

        tableNameMap.remove(clazz);
        tableNameSet.remove(tableName);

        Class parentClass = parentClassMap.get(clazz);
        if (parentClass != null) {
            parentClassMap.remove(clazz);

            Set<Class> childClasses = childClassMap.get(parentClass);
            if (childClasses != null) {
                childClasses.remove(clazz);
                // For example, with A extending entity B, adding A claims both names; removing A
                // releases A's name, empties B's set and releases B's name too.
                if (childClasses.isEmpty()) {
                    childClassMap.remove(parentClass);

                    String parentTableName = tableNameMap.get(parentClass);
                    if (parentTableName != null) {
                        tableNameMap.remove(parentClass);
                        tableNameSet.remove(parentTableName);
                    }
                }
            }
        }
    }

    public void removeEntityClasses(Set<Class> clazzSet) {
        for (Class clazz : clazzSet) {
            removeEntityClass(clazz);
        }
    }

    public void checkAndAddEntityClass(Class clazz) throws Exception {
        checkEntityClass(clazz);
        addEntityClass(clazz);
    }

    /**
     * Every class is checked before any is added, so one failure leaves the state unchanged; each
     * check sees only classes added before this call.
     */
    public void checkAndAddEntityClasses(Set<Class> clazzSet) throws Exception {
        for (Class clazz : clazzSet) {
            checkEntityClass(clazz);
        }
        addEntityClasses(clazzSet);
    }

    public void checkEntityClass(Class clazz) throws Exception {
        String tableName = getTableName(clazz);
        if (tableName == null) {
            return;
        }

        // A class already registered passes, so checking and adding it again is harmless.
        if (!tableNameMap.containsKey(clazz) && tableNameSet.contains(tableName)) {
            throw new Exception("Duplicate table name " + tableName + " of entity " + clazz.getName());
        }

        Class superClass = clazz.getSuperclass();
        String superTableName = getTableName(superClass);
        if (superTableName != null) {
            // A superclass already registered through another subclass passes for the same reason.
            if (!tableNameMap.containsKey(superClass) && tableNameSet.contains(superTableName)) {
                throw new Exception("Duplicate table name " + superTableName + " of entity " + superClass.getName() + "(super class of " + clazz.getName() + ")");
            }
        }
    }

    /**
     * Resolves the name as a non-empty Table name, else a non-empty Entity name, else the simple
     * class name if either annotation is present, else null. For example, Entity with no name on
     * class Foo gives "Foo", and an empty Table name with Entity name "X" gives "X".
     */
    private String getTableName(Class clazz) {
        boolean isEntity = false;

        Table tableAnno = (Table) clazz.getAnnotation(Table.class);
        if (tableAnno != null) {
            String tableName = tableAnno.name();
            if (!StringUtils.isEmpty(tableName)) {
                return tableName;
            }
            isEntity = true;
        }

        Entity entityAnno = (Entity) clazz.getAnnotation(Entity.class);
        if (entityAnno != null) {
            String tableName = entityAnno.name();
            if (!StringUtils.isEmpty(tableName)) {
                return tableName;
            }
            isEntity =true;
        }

        if (isEntity) {
            return clazz.getSimpleName();
        }

        return null;
    }
}
