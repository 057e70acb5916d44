/*
 * Proxy-side Reflection whose group maps its runtime class name to the JDK-internal Reflection
 * class of the running version.
 */
package com.fr.compatible.impl;

import com.fr.compatible.Version;
import com.fr.compatible.base.NamePair;
import com.fr.compatible.base.NamePairGroup;
import com.fr.compatible.core.Reflection;

public class FineReflection extends AbstractFineObject implements Reflection {
    public FineReflection() {
    }

    @Override
    public void registerFieldsToFilter(Class<?> containingClass, String... fieldNames) {

    }

    @Override
    public void registerMethodsToFilter(Class<?> containingClass, String... methodNames) {

    }

    @Override
    protected NamePairGroup initGroup() {
        // getFineName reads the runtime class, so a subclass keys its pairs under its own name.
        String fineName = this.getFineName();
        NamePair jdk8Pair = NamePair.newPair(fineName, "sun.reflect.Reflection");
        NamePair jdk11Pair = NamePair.newPair(fineName, "jdk.internal.reflect.Reflection");
        // Only the pair for the running JDK reaches the group. On JDK8, getClassName yields
        // sun.reflect.Reflection; on any later JDK it yields jdk.internal.reflect.Reflection.
        return new NamePairGroup
                .NamePairGroupBuilder()
                .start(Version.JDK8).add(jdk8Pair).end()
                .start(Version.JDK11).add(jdk11Pair).end()
                .build();
    }
}
