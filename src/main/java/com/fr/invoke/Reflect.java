/*
 * Wraps a class or an object and gives chained reflective access: create builds instances, call
 * invokes methods and fields reads fields, and each result is wrapped again. A wrapped class is
 * marked by storing the class as both type and object, which wrappedClass and fields test to
 * choose between static and instance members. Method and constructor lookup first tries an exact
 * match on the runtime types of the arguments. It then takes any member whose parameters accept
 * those types after boxing, and a null argument matches any reference parameter. Reflection
 * failures are rethrown as ReflectException, with the target's own exception unwrapped.
 */
package com.fr.invoke;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 反射的简单封装，可以链式调用。
 * <p>
 * 包装一个类时（{@link #on(String)}、{@link #on(Class)}）操作的是静态成员，
 * 包装一个对象时（{@link #on(Object)}）操作的是实例成员。
 * 反射失败时抛出{@link ReflectException}。
 */
public class Reflect {

    /**
     * 被包装的对象，包装类时就是类本身
     */
    private final Object object;

    /**
     * 被包装对象的类型，包装字段值时是字段声明的类型
     */
    private final Class<?> type;

    private Reflect(Class<?> type) {
        // Storing the class as the object too is what marks a wrapped class, as opposed to a
        // wrapped value.
        this(type, type);
    }

    private Reflect(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    /**
     * 按类名包装一个类
     *
     * @param name 类的全名
     * @return 包装了类的Reflect
     * @throws ReflectException 找不到类时
     */
    public static Reflect on(String name) throws ReflectException {
        return on(forName(name));
    }

    /**
     * 包装一个类
     */
    public static Reflect on(Class<?> clazz) {
        return new Reflect(clazz);
    }

    /**
     * 包装一个对象
     */
    public static Reflect on(Object object) {
        // A null object is wrapped with type Object, so wrappedClass falls back to Object for it.
        return new Reflect(object == null ? Object.class : object.getClass(), object);
    }

    /**
     * 让成员可以被访问（包括非public的成员）
     *
     * @param accessible 方法、字段或构造函数
     * @return 传入的对象本身
     */
    public static <T extends AccessibleObject> T accessible(T accessible) {
        if (accessible == null) {
            return null;
        }
        // The flag is set only when the member is not already accessible; an exception from
        // setAccessible reaches the caller.
        if (!accessible.isAccessible()) {
            accessible.setAccessible(true);
        }
        return accessible;
    }

    /**
     * 取出被包装的对象
     */
    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    /**
     * @return 被包装对象的类型，包装字段值时是字段声明的类型
     */
    public Class<?> type() {
        return type;
    }

    /**
     * 用给定参数调用构造函数创建一个新对象
     *
     * @param args 构造参数
     * @return 包装了新对象的Reflect
     */
    public Reflect create(Object... args) throws ReflectException {
        Class<?>[] types = types(args);
        Class<?> clazz = wrappedClass();
        try {
            Constructor<?> constructor;
            try {
                // getDeclaredConstructor needs the exact types, so Integer arguments miss a
                // constructor that takes int. The loop then takes the first declared constructor
                // that match accepts, in the order reflection returns them.
                constructor = clazz.getDeclaredConstructor(types);
            } catch (NoSuchMethodException e) {
                constructor = null;
                for (Constructor<?> candidate : clazz.getDeclaredConstructors()) {
                    if (match(candidate.getParameterTypes(), types)) {
                        constructor = candidate;
                        break;
                    }
                }
                if (constructor == null) {
                    throw new ReflectException("No matching constructor found on " + clazz.getName(), e);
                }
            }
            // A wrapped object is looked up through its runtime class, so create on a wrapped
            // instance builds another instance of that class.
            return on(accessible(constructor).newInstance(args));
        } catch (ReflectException e) {
            // Rethrown as is, so the general catch below does not wrap it a second time.
            throw e;
        } catch (InvocationTargetException e) {
            // Unwraps to the exception that the constructor itself threw.
            throw new ReflectException(e.getCause());
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    /**
     * 调用方法，参数类型允许是方法参数的子类或对应的装箱类型
     *
     * @param name 方法名
     * @param args 参数
     * @return 包装了返回值的Reflect，方法没有返回值时包装的是原对象
     */
    public Reflect call(String name, Object... args) throws ReflectException {
        Method method;
        try {
            // Example: call("f", 5) passes an Integer, so exactMethod misses f(int), and
            // similarMethod then finds it through boxing.
            method = exactMethod(name, args);
        } catch (ReflectException e) {
            method = similarMethod(name, types(args));
        }
        try {
            accessible(method);
            if (method.getReturnType() == void.class) {
                // For a wrapped class, object is the Class itself, which invoke ignores for static
                // methods.
                method.invoke(object, args);
                // Returning this for void methods lets further calls chain on the same wrapped
                // object.
                return this;
            }
            return on(method.invoke(object, args));
        } catch (InvocationTargetException e) {
            throw new ReflectException(e.getCause());
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    /**
     * 查找参数类型和给定参数的运行时类型完全一致的方法，先找public方法（包括继承的），再沿类层次找声明的方法
     *
     * @param name 方法名
     * @param args 参数，可以为null表示没有参数
     * @return 方法
     * @throws ReflectException 找不到时
     */
    public Method exactMethod(String name, Object[] args) throws ReflectException {
        Class<?>[] types = types(args);
        Class<?> clazz = wrappedClass();
        try {
            // getMethod finds public methods, including inherited and interface ones. The loop
            // then reaches non-public methods declared in the class or its superclasses.
            return clazz.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            Class<?> current = clazz;
            while (current != null) {
                try {
                    return current.getDeclaredMethod(name, types);
                } catch (NoSuchMethodException ignore) {
                    current = current.getSuperclass();
                }
            }
            throw new ReflectException("No exact method " + name + " found on " + clazz.getName(), e);
        }
    }

    /**
     * 列出所有字段（包括父类的），包装类时是静态字段，包装对象时是实例字段。
     * 子类的字段会遮住父类的同名字段。
     *
     * @return 字段名到字段值的映射，值的type()是字段声明的类型
     */
    public Map<String, Reflect> fields() {
        Map<String, Reflect> result = new LinkedHashMap<String, Reflect>();
        // This is true only for a wrapper made by on(Class) or on(String). on(Object) given a
        // Class object stores type Class.class, so that wrapper is treated as an instance.
        boolean wrapsClass = object instanceof Class && type == object;
        Class<?> current = wrappedClass();
        while (current != null) {
            for (Field field : current.getDeclaredFields()) {
                // Static fields are kept when a class is wrapped and instance fields otherwise;
                // synthetic fields are skipped either way.
                if (wrapsClass != Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                String name = field.getName();
                // The subclass is visited first, so a name already taken hides the superclass
                // field of the same name.
                if (result.containsKey(name)) {
                    continue;
                }
                try {
                    Object value = accessible(field).get(wrapsClass ? null : object);
                    // The value is wrapped with the field's declared type, so a null value still
                    // reports a type.
                    result.put(name, new Reflect(field.getType(), value));
                } catch (IllegalAccessException e) {
                    throw new ReflectException(e);
                }
            }
            current = current.getSuperclass();
        }
        return result;
    }

    private Class<?> wrappedClass() {
        if (object instanceof Class && type == object) {
            return (Class<?>) object;
        }
        // For a wrapped null field value, this falls back to the declared type, so lookups still
        // work on that type.
        return object == null ? type : object.getClass();
    }

    private Method similarMethod(String name, Class<?>[] types) throws ReflectException {
        Class<?> clazz = wrappedClass();
        // Public methods, inherited ones included, are tried first; the first match on name and
        // parameters wins.
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(name) && match(method.getParameterTypes(), types)) {
                return method;
            }
        }
        Class<?> current = clazz;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && match(method.getParameterTypes(), types)) {
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        throw new ReflectException("No similar method " + name + " found on " + clazz.getName());
    }

    private static boolean match(Class<?>[] declaredTypes, Class<?>[] actualTypes) {
        if (declaredTypes.length != actualTypes.length) {
            return false;
        }
        for (int i = 0; i < actualTypes.length; i++) {
            // A null argument fits any reference parameter but no primitive one.
            if (actualTypes[i] == NullType.class) {
                if (declaredTypes[i].isPrimitive()) {
                    return false;
                }
                continue;
            }
            // Both sides are boxed, so an int parameter accepts an Integer argument. There is no
            // widening: a long parameter rejects an Integer argument.
            if (!wrapper(declaredTypes[i]).isAssignableFrom(wrapper(actualTypes[i]))) {
                return false;
            }
        }
        return true;
    }

    private static Class<?>[] types(Object[] args) {
        // A null argument array means no arguments.
        if (args == null) {
            return new Class<?>[0];
        }
        Class<?>[] result = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            result[i] = args[i] == null ? NullType.class : args[i].getClass();
        }
        return result;
    }

    private static Class<?> wrapper(Class<?> type) {
        if (type == null || !type.isPrimitive()) {
            return type;
        }
        if (boolean.class == type) {
            return Boolean.class;
        } else if (int.class == type) {
            return Integer.class;
        } else if (long.class == type) {
            return Long.class;
        } else if (short.class == type) {
            return Short.class;
        } else if (byte.class == type) {
            return Byte.class;
        } else if (double.class == type) {
            return Double.class;
        } else if (float.class == type) {
            return Float.class;
        } else if (char.class == type) {
            return Character.class;
        }
        // Only void is still a primitive at this point.
        return Void.class;
    }

    private static Class<?> forName(String name) throws ReflectException {
        // The context loader is tried first. Class.forName(name) then uses the loader of Reflect
        // itself, and both calls initialize the class.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            if (loader != null) {
                return Class.forName(name, true, loader);
            }
        } catch (ClassNotFoundException | LinkageError ignore) {
            // 上下文类加载器找不到时再用本类的加载器找
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException | LinkageError e) {
            throw new ReflectException(e);
        }
    }

    /**
     * 参数为null时的占位类型，可以匹配任何非基本类型的参数
     */
    private static final class NullType {
    }
}
