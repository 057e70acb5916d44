package com.fr.stable.collections.graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Exception to represent a cyclic dependency graph is found in the
 * {@code topSort} method. Contains the points that are not involved in
 * cycles can be ordered and sorted in an order, as well as the set
 * of points that can not be sorted because of cyclic dependencies.
 */
public class CycleFoundException extends Exception {

    /**
     * These are raw types because the constructor and getters are generic per call and not per
     * class. Callers get unchecked casts through getSorted and getCycleSet.
     */
    private List sortedList;
    private Set cycleSet;

    /**
     * Creates an exception with the partial sorted list up to the point where it found cyclic referencing points as well as the set
     * of points that can't be sorted because of the dependency loop.
     *
     * @param list Partial sorted list up to the point that a cyclic dependency group was found.
     * @param set    The set of points which cannot be sorted because of cyclic dependency.
     */
    <P> CycleFoundException(List<P> list, Set<P> set) {
        // Null arguments are replaced with empty collections so the getters never return null.
        if (list == null) {
            list = new ArrayList<P>();
        }
        if (set == null) {
            set = new HashSet<P>();
        }
        // The given collections are kept without copying, so later changes by the caller show
        // through the getters.
        sortedList = list;
        cycleSet = set;
    }

    /**
     * Returns the list that is sorted without cyclic dependent points.
     *
     * @return The list that was successfully topologically sorted
     */
    public <P> List<P> getSorted() {
        return sortedList;
    }

    /**
     * Returns the set of cyclically dependent points.
     *
     * @return The points that were involved in the cyclic dependency groups.
     */
    public <P> Set<P> getCycleSet() {
        return cycleSet;
    }
}
