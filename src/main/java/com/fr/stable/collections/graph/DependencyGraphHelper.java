package com.fr.stable.collections.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DependencyGraphHelper {

    /**
     * Returns a new graph holding only the named points and everything they transitively require.
     * An unknown name throws DependencyNotFoundException.
     */
    public static <T extends Dependent> DependencyGraph<T> upParse(List<T> dList, List<String> name) throws DependencyNotFoundException{
        DependencyGraph<T> dependencyGraph = parse(dList);
        Map<String, T> dMap = new HashMap<String, T>();
        for(T d : dList){
            // If two entries share a name, the later one in the list wins lookups.
            dMap.put(d.getName(),d);
        }

        Set<T> upSet = new HashSet<T>();

        for(String n : name){
            T t = dMap.get(n);
            if(t == null){
                throw new DependencyNotFoundException(n);
            }
            upSet.add(t);
            upSet.addAll(dependencyGraph.upCollect(t));
        }
        // The subset is reparsed, so every dependency of a kept point must also be in the subset.
        // upCollect ensures this.
        return parse(new ArrayList<T>(upSet));

    }

    /**
     * Parse the given list to a dependency graph
     *
     * @param dList The given list of {@code Dependent}
     * @return The dependency graph
     * @throws DependencyNotFoundException If any dependency of the given class is not inside the given list
     */
    public static <T extends Dependent> DependencyGraph<T> parse(List<T> dList) throws DependencyNotFoundException{
        DependencyGraph<T> dependencyGraph = new DependencyGraph<T>();
        for(T t : dList){
            // Parsing stops at the first item that names a dependency missing from the list.
            // Points added before that remain in the discarded graph.
            if(!addDependency(dependencyGraph, dList, t)){
                throw new DependencyNotFoundException(t.getName());
            }
        }
        return dependencyGraph;
    }

    /**
     * Add a dependency to the given dependency graph
     *
     * @param dependencyGraph The dependencyGraph
     * @param dList The given list of class {@code Dependent} could have dependency on
     * @param t Target class that might have dependency on list
     * @return The flag if the addition was successful (True for success)
     */
    public static <T extends Dependent> boolean addDependency(DependencyGraph<T> dependencyGraph, List<T> dList, T t) {
        List<String> dList2 = t.getDependency();
        if (dList2 == null || dList2.isEmpty()) {
            dependencyGraph.add(t);
        } else {
            // This name map is rebuilt for every item, making parse quadratic in the list size.
            Map<String, T> dMap = new HashMap<String, T>();
            for(T d : dList){
                dMap.put(d.getName(),d);
            }
            Set<T> dependencyList = new HashSet<T>();

            for (String dependName : dList2) {
                // Dependency names are trimmed before lookup, but item names are not trimmed when
                // stored.
                T dName = dMap.get(dependName.trim());
                if (dName == null) {
                    return false;
                } else {
                    dependencyList.add(dName);
                }
            }
            dependencyGraph.add(t, dependencyList);
        }
        return true;
    }
}
