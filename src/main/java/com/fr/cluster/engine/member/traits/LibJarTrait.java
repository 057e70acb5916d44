/*
 * Holds a node's map from jar name to MD5 text as a JAR trait and compares it with another node's
 * map. The comparison sorts differing names into three lists, one per JarExceptionType. Two
 * helpers build them: one reports names found on only one side, and the other reports names
 * present on both sides with different values.
 */
package com.fr.cluster.engine.member.traits;

import com.fr.cluster.core.NodeTrait;
import com.fr.cluster.engine.member.consistence.probe.jar.JarExceptionType;
import com.fr.stable.StringUtils;
import com.fr.third.guava.collect.MapDifference;
import com.fr.third.guava.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A trait, which holds libJar information, will be compared among the cluster.
 */
public class LibJarTrait implements NodeTrait<Map<String, String>, Map<JarExceptionType, List<String>>> {

    private static final long serialVersionUID = 6999094558819180952L;

    private final Map<String, String> jarMd5s;

    public LibJarTrait(Map<String, String> jarMd5s) {
        this.jarMd5s = jarMd5s;
    }

    @Override
    public Type traitType() {
        return Type.JAR;
    }

    @Override
    public Map<String, String> get() {
        return jarMd5s;
    }

    @Override
    public Map<JarExceptionType, List<String>> compareTo(NodeTrait<Map<String, String>, Map<JarExceptionType, List<String>>> trait) {
        Map<String, String> self = this.get();
        Map<String, String> other = trait.get();
        Map<JarExceptionType, List<String>> result = new LinkedHashMap<>();
        result.putAll(getLackedOrSurplusJarInfo(self, other, JarExceptionType.LACK));
        // Swapping the arguments reuses the same helper, so names found only in the other map are
        // reported as SURPLUS.
        result.putAll(getLackedOrSurplusJarInfo(other, self, JarExceptionType.SURPLUS));
        result.putAll(getInconsistentJarInfo(self, other));
        return result;
    }

    private Map<JarExceptionType, List<String>> getLackedOrSurplusJarInfo(Map<String, String> self, Map<String, String> other, JarExceptionType jarExceptionType) {
        MapDifference<String, String> difference = Maps.difference(self, other);
        // Only the keys are used here; differing values on shared keys are left to
        // getInconsistentJarInfo.
        Map<String, String> differences = difference.entriesOnlyOnLeft();
        Map<JarExceptionType, List<String>> jarsInfo = new HashMap<>();
        List<String> jarNames = new ArrayList<>();
        Collections.addAll(jarNames, differences.keySet().toArray(new String[]{}));
        jarsInfo.put(jarExceptionType, jarNames);
        return jarsInfo;
    }

    private Map<JarExceptionType, List<String>> getInconsistentJarInfo(Map<String, String> self, Map<String, String> other) {
        Map<JarExceptionType, List<String>> jarsInfo = new HashMap<>();
        List<String> jarNames = new ArrayList<>();
        for (String key : self.keySet()) {
            // Names missing from the other map are skipped here because they are already reported
            // as LACK.
            if (other.containsKey(key) && !StringUtils.equals(self.get(key), other.get(key))) {
                jarNames.add(key);
            }
        }
        jarsInfo.put(JarExceptionType.INCONSISTENCE, jarNames);
        return jarsInfo;
    }
}
