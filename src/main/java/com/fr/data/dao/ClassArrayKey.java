/*
 * Interns keys for arrays of classes in which element order does not matter. getInstance turns the
 * classes into a KEY of class names and looks it up in a static map while holding the class lock.
 * An existing instance is reused, so arrays with the same names in any order, duplicates counted,
 * return one shared ClassArrayKey. KEY equality treats the names as a multiset, and its hash is
 * the order-independent sum of the name hashes.
 */
package com.fr.data.dao;

import com.fr.stable.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 由于class类型是单一与虚拟机的，而且在一般虚拟机中就是唯一的。
 * 因此，可以认为class类型数组中的元素顺序是无关的.
 *
 */
public class ClassArrayKey implements Serializable {

    /**
     * Keyed by KEY and guarded by the lock on ClassArrayKey.class; nothing removes entries, so the
     * map holds one entry per distinct set ever requested.
     */
    private static HashMap KEY_MAP = new HashMap();

    private KEY key;

    public static ClassArrayKey getInstance(Class firstClass, Class[] classes) {
        // Throws when firstClass is null or when ArrayUtils.isEmpty reports classes empty.
        if (firstClass == null || ArrayUtils.isEmpty(classes)) {
            throw new RuntimeException("null");
        }
        // For example, firstClass A with classes [B, C] becomes [A, B, C], which yields the same
        // instance as getInstance([C, A, B]).
        Class[] clazz = new Class[classes.length + 1];
        clazz[0] = firstClass;
        System.arraycopy(classes, 0, clazz, 1, classes.length);
        return getInstance(clazz);
    }

    public static ClassArrayKey getInstance(Class[] clazzs) {
        // The KEY is built outside the lock; an empty array throws here, and a null element throws
        // NullPointerException at getName.
        KEY key = new KEY(clazzs);
        ClassArrayKey instance = null;
        // Holding the lock across get and put means two threads asking for the same set cannot
        // create two instances.
        synchronized (ClassArrayKey.class) {
            instance = (ClassArrayKey) KEY_MAP.get(key);
            if (instance == null) {
                instance = new ClassArrayKey(key);
                KEY_MAP.put(key, instance);
            }
        }
        return instance;
    }

    @Override
    public boolean equals(Object key) {
        if (this == key) {
            return true;
        }
        if (!(key instanceof ClassArrayKey)) {
            return false;
        }
        ClassArrayKey classArrayKey = (ClassArrayKey) key;
        if (this.key != null) {
            return this.key.equals(classArrayKey.key);
        }
        return classArrayKey.key == null;
    }

    @Override
    public int hashCode() {
        if (key != null) {
            return key.hashCode();
        }
        return 0;
    }

    private ClassArrayKey(KEY key) {
        this.key = key;
    }

    @Override
    public String toString() {
        // For example "ClassArrayKey[java.lang.String, java.lang.Integer]".
        return "ClassArrayKey" + key.toString();
    }

    private static class KEY implements Serializable {

        /**
         * Classes are stored by name, so equality and hashing depend only on the names.
         */
        private String[] clazzs;

        public KEY(Class[] clazz) {
            if (ArrayUtils.isEmpty(clazz)) {
                throw new RuntimeException("null");
            }
            this.clazzs = new String[clazz.length];
            for (int i = 0; i < clazz.length; i++) {
                this.clazzs[i] = clazz[i].getName();
            }
        }

        @Override
        public boolean equals(Object key) {
            if (!(key instanceof KEY)) {
                return false;
            }
            if (this == key) {
                return true;
            }
            KEY k = (KEY) key;
            String[] classes = k.clazzs;
            if (this.clazzs.length != classes.length) {
                return false;
            }

            // Copies the other key's names into a list so that each match can be consumed once,
            // which makes duplicates count.
            List<String> temp = new ArrayList<String>();
            for (int i = 0; i < classes.length; i++) {
                temp.add(classes[i]);
            }

            for (int i = 0; i < clazzs.length; i++) {
                // The remove fails on a name the other key lacks or already used up. For example,
                // [A, A, B] against [A, B, B] fails on the second A even though the lengths match.
                if (!temp.remove(clazzs[i])) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public int hashCode() {
            if (clazzs == null) {
                return 0;
            }
            int ret = 0;
            // Summing hashes ignores order, so keys equal as multisets always hash alike; int
            // overflow just wraps around.
            for (int i = 0; i < clazzs.length; i++) {
                if (clazzs[i] != null) {
                    ret += clazzs[i].hashCode();
                }
            }
            return ret;
        }

        @Override
        public String toString() {
            StringBuffer str = new StringBuffer("[");
            if (clazzs != null) {
                for (int i = 0; i < clazzs.length; i++) {
                    if (i != 0) {
                        str.append(", ");
                    }
                    str.append(clazzs[i]);
                }
            }
            str.append("]");
            return str.toString();
        }
    }
}
