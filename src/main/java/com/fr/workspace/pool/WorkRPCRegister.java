/*
 * Immutable record pairing a class with its implementation, a WorkRPCType and an optional fallback
 * object.
 */
package com.fr.workspace.pool;

public class WorkRPCRegister<T> {
    private final Class<T> clazz;
    private final WorkRPCType type;
    private final T object;
    //defaultObject为与object相同接口的后备对象
    private final T defaultObject;

    /**
     * Uses the Simple type and no fallback.
     */
    public static <T> WorkRPCRegister<T> wrap(Class<T> c, T obj) {
        return new WorkRPCRegister<T>(c, WorkRPCType.Simple, obj,null);
    }

    /**
     * Like the two-argument form but with an explicit type; the fallback stays null.
     */
    public static <T> WorkRPCRegister<T> wrap(WorkRPCType type, Class<T> c, T obj) {
        return new WorkRPCRegister<T>(c, type, obj,null);
    }

    /**
     * The only factory that sets a fallback object.
     */
    public static <T> WorkRPCRegister<T> wrap(WorkRPCType type, Class<T> c, T obj,T defaultObject) {
        return new WorkRPCRegister<T>(c, type, obj,defaultObject);
    }

    private WorkRPCRegister(Class<T> clazz, WorkRPCType type, T object, T defaultObject) {
        this.clazz = clazz;
        this.type = type;
        this.object = object;
        this.defaultObject = defaultObject;
    }

    public Class<T> getClazz() {
        return clazz;
    }

    public WorkRPCType getType() {
        return type;
    }

    public T getObject() {
        return object;
    }

    public T getDefaultObject() {
        return defaultObject;
    }
}
