/*
 * Reaches the JVM's sun.misc.Unsafe instance by reflection on its static theUnsafe field once at
 * class load and exposes a few of its operations. If reflection fails the field stays null;
 * objectFieldOffset and allocateInstance then throw NullPointerException and getUnsafe returns
 * null, so check hasUnsafe first.
 */
package com.fr.unsupport;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

public class FineUnsafe {
    static final Unsafe unsafe;

    static {
        Unsafe us = null;

        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            us = (Unsafe) field.get(null);
        } catch (Exception e) {
            // ignore
        }

        unsafe = us;
    }

    public static long objectFieldOffset(Field field) {
        return unsafe.objectFieldOffset(field);
    }

    public static boolean hasUnsafe() {
        return unsafe != null;
    }

    public static Unsafe getUnsafe() {
        return unsafe;
    }

    public static Object allocateInstance(Class<?> clazz) throws InstantiationException {
        return unsafe.allocateInstance(clazz);
    }
}
