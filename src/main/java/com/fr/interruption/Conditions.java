/*
 * Keeps one ConditionBuilder per scene and hands out a new Condition from it on each get call. A
 * missing builder is created once by reflection from the scene's builder type, which needs an
 * accessible no-argument constructor. register can preset or replace a builder, and remove drops
 * it so that the next get rebuilds it.
 */
package com.fr.interruption;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 条件管理类
 */
public class Conditions {

    private static Map<ConditionScene, ConditionBuilder> allScene = new ConcurrentHashMap<>();

    public static <T> Condition<T> get(ConditionScene scene) {
        ConditionBuilder builder = allScene.get(scene);
        if(builder == null) {
            synchronized (Conditions.class) {
                builder = allScene.get(scene);
                if(builder == null) {
                    Class builderType = scene.getBuilderType();
                    try {
                        builder = (ConditionBuilder) builderType.newInstance();
                        allScene.put(scene, builder);
                    } catch (InstantiationException e) {
                        throw new RuntimeException(builderType.getName() + " should have a default constructor method!");
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(builderType.getName() + " should have a public constructor method!");
                    }
                }
            }
        }
        // Each call returns a fresh condition, built by the same cached builder.
        return builder.create();
    }

    public static void register(ConditionScene scene, ConditionBuilder builder) {
        allScene.put(scene, builder);
    }

    public static void remove(ConditionScene scene) {
        allScene.remove(scene);
    }
}
