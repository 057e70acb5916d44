/*
 * Static, thread-safe registry that maps a type name to its Recorder.
 */
package com.fr.intelli.record;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecorderFactory {

    private static Map<String, Recorder> recorder = new ConcurrentHashMap<String, Recorder>();

    /**
     * Registering the same type again replaces the earlier Recorder; ConcurrentHashMap rejects a
     * null type or recorder with a NullPointerException.
     */
    public static void register(String type, Recorder recorder){
        RecorderFactory.recorder.put(type, recorder);
    }

    public static void unregister(String type){
        recorder.remove(type);
    }

    /**
     * For an unknown type this throws IllegalArgumentException instead of returning null.
     */
    public static Recorder getByType(String type) {
        Recorder target = recorder.get(type);
        if (target == null){
            throw new IllegalArgumentException("unregister type :" + type);
        }
        return target;
    }
}
