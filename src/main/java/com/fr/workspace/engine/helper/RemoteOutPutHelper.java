/*
 * Debug logging of RPC traffic, turned on only when the fine.remote.output system property is
 * true. For each invocation it logs the target class and method. It then walks each non-null
 * parameter and a non-null result, going down through arrays, collections, and map keys and
 * values. For each leaf object it logs the class name and its serialVersionUID.
 */
package com.fr.workspace.engine.helper;

import com.fr.log.FineLoggerFactory;
import com.fr.rpc.Invocation;
import com.fr.rpc.Result;

import java.io.ObjectStreamClass;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

public abstract class RemoteOutPutHelper {
    /**
     * Read once when the class loads, so changing the property later has no effect.
     */
    private static boolean outPut = false;

    static {
        outPut = Boolean.parseBoolean(System.getProperty("fine.remote.output"));
    }

    /**
     * Example: a parameter that is a List of two Strings logs the list class, then two lines
     * naming java.lang.String with its serialVersionUID under the label arg.
     */
    public static void remoteOutput(Class clazz, Invocation invocation, Result result) {
        if (outPut) {
            Object[] params = invocation.getParams();
            Method method = invocation.getMethod();
            FineLoggerFactory.getLogger().debug("### WorkSpace rpc Class: {}, method: {}", clazz.getName(), method.getName());
            if (params != null) {
                FineLoggerFactory.getLogger().debug("============ start ============");
                for (Object param : params) {
                    if (param != null) {
                        remoteOutPutHelper(param, "arg");
                    }
                }
                FineLoggerFactory.getLogger().debug("============ end ============");
            }
            if (result != null && result.get() != null) {
                remoteOutPutHelper(result.get(), "result");
            }
        }
    }

    /**
     * Arrays are checked first because they are neither a Collection nor a Map. Anything else is
     * treated as a leaf.
     */
    private static void remoteOutPutHelper(Object object, String label) {
        if (object.getClass().isArray()) {
            remoteArrayOutPutHelper(object, label);
        } else if (object instanceof Collection) {
            remoteCollectionOutPutHelper(object, label);
        } else if (object instanceof Map) {
            remoteMapOutPutHelper(object, label);
        } else {
            FineLoggerFactory.getLogger().debug("### WorkSpace rpc serialize {}: {}, serialVersionUID={}", label, object.getClass().getName(), ObjectStreamClass.lookup(object.getClass()).getSerialVersionUID());
        }
    }

    private static void remoteArrayOutPutHelper(Object object, String label) {
        FineLoggerFactory.getLogger().debug("### WorkSpace rpc serialize arg array: {}", object.getClass().getName());
        // Array.get lets primitive and object arrays be walked alike without a cast.
        for (int i = 0, length = Array.getLength(object); i < length; i++) {
            remoteOutPutHelper(Array.get(object, i), label);
        }
    }

    private static void remoteCollectionOutPutHelper(Object object, String label) {
        FineLoggerFactory.getLogger().debug("### WorkSpace rpc serialize arg List/Set: {}", object.getClass().getName());
        for (Object o : (Collection) object) {
            if (o != null) {
                remoteOutPutHelper(o, label);
            }
        }
    }

    private static void remoteMapOutPutHelper(Object object, String label) {
        FineLoggerFactory.getLogger().debug("### WorkSpace rpc serialize arg Map: {}", object.getClass().getName());
        // Keys and values are logged under the same label, so the output does not show which is
        // which.
        for (Map.Entry o : ((Map<Object, Object>) object).entrySet()) {
            if (o.getKey() != null) {
                remoteOutPutHelper(o.getKey(), label);
            }
            if (o.getValue() != null) {
                remoteOutPutHelper(o.getValue(), label);
            }
        }
    }
}
