/*
 * Estimates the deep size of an object graph by walking it with an explicit stack and an identity
 * set. For each object it reaches, it adds a shallow size, which comes from the array length or
 * from the declared instance fields together with the fixed header, reference and alignment
 * constants. Only measureDeep is public, and build is the only way to get an instance.
 */
package com.fr.intelli.metrics.memory;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Estimates the memory an object graph takes, walking fields by reflection. Sizes follow a 64-bit
 * JVM with compressed references: 12-byte object headers, 16-byte array headers, 4-byte
 * references, everything aligned to 8 bytes. Fields that reflection cannot open are not followed.
 */
public class MemoryMeter {

    private static final int OBJECT_HEADER = 12;
    private static final int ARRAY_HEADER = 16;
    private static final int REFERENCE = 4;
    private static final int ALIGNMENT = 8;

    private MemoryMeter() {
    }

    public static MemoryMeter build() {
        return new MemoryMeter();
    }

    /**
     * Shallow size of the object itself.
     */
    private long measure(Object object) {
        if (object == null) {
            return 0;
        }
        Class<?> type = object.getClass();
        if (type.isArray()) {
            return arraySize(type.getComponentType(), Array.getLength(object));
        }
        return instanceSize(type);
    }

    /**
     * Size of the object and of every object reachable from it, each counted once.
     */
    public long measureDeep(Object object) {
        if (object == null) {
            return 0;
        }
        // The set compares by identity, so objects that are equal() but distinct are each counted,
        // and a cycle stops at its first revisit.
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        Deque<Object> stack = new ArrayDeque<Object>();
        // The root goes into seen before the loop, so a reference back to it is not counted a
        // second time.
        stack.push(object);
        seen.add(object);
        long total = 0;
        while (!stack.isEmpty()) {
            Object current = stack.pop();
            total += measure(current);
            Class<?> type = current.getClass();
            if (type.isArray()) {
                // Primitive elements are already counted in the array's shallow size, so only
                // object arrays have elements to follow.
                if (!type.getComponentType().isPrimitive()) {
                    int length = Array.getLength(current);
                    for (int i = 0; i < length; i++) {
                        push(Array.get(current, i), seen, stack);
                    }
                }
                continue;
            }
            // The loop also walks the superclasses, because getDeclaredFields returns the fields
            // of one class only. Static fields belong to the class, and primitive fields are
            // already counted by instanceSize.
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        push(field.get(current), seen, stack);
                    } catch (RuntimeException | IllegalAccessException e) {
                        // field of a closed module or otherwise not readable, not followed
                    }
                }
            }
        }
        return total;
    }

    private static void push(Object value, Set<Object> seen, Deque<Object> stack) {
        // Class objects are not followed, so the size of the class metadata is not added. Null
        // values and values already seen are dropped here.
        if (value != null && !(value instanceof Class) && seen.add(value)) {
            stack.push(value);
        }
    }

    private static long instanceSize(Class<?> type) {
        // Example: a class with one int field and one reference field gives 12 + 4 + 4 = 20, which
        // aligns to 24.
        long size = OBJECT_HEADER;
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    size += fieldSize(field.getType());
                }
            }
        }
        return align(size);
    }

    private static long arraySize(Class<?> componentType, int length) {
        // The long cast keeps length times size from overflowing int. Example: three ints give 16
        // + 12 = 28, which aligns to 32.
        return align(ARRAY_HEADER + (long) length * fieldSize(componentType));
    }

    private static int fieldSize(Class<?> type) {
        if (type == long.class || type == double.class) {
            return 8;
        }
        if (type == int.class || type == float.class) {
            return 4;
        }
        if (type == short.class || type == char.class) {
            return 2;
        }
        if (type == byte.class || type == boolean.class) {
            return 1;
        }
        return REFERENCE;
    }

    private static long align(long size) {
        // Rounds up to the next multiple of 8: 20 gives (20 + 7) / 8 * 8 = 24, and 24 stays 24.
        return (size + ALIGNMENT - 1) / ALIGNMENT * ALIGNMENT;
    }
}
