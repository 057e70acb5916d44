package com.fr.stable.collections.graph;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * This class represents a dependency graph based on the points added in it.
 * <p/>
 * An edge in the graph represents dependence from one point to another.
 * A topological sort of the graph points places every point after the
 * points it depends upon.
 * <p/>
 * This class contains operations to both create a dependency graph, as well as to sort
 * the points within a dependency graph.  Once a graph is created, it may be sorted
 * any number of times, as the graph is not destroyed during the sort operation.
 */
public class DependencyGraph<P> {
    /**
     * Each point maps to the points it depends on. A point added with no dependencies maps to an
     * empty set.
     */
    private Map<P, Set<P>> dependencyMap = new HashMap<P, Set<P>>();
    /**
     * Each point maps to the points that depend on it. It holds entries only for points named as
     * dependencies.
     */
    private Map<P, Set<P>> inverseMap = new HashMap<P, Set<P>>();
    /**
     * Holds points whose dependency set is empty or absent. topSort seeds its queue from this set.
     */
    private Set<P> independentSet = new HashSet<P>();
    /**
     * Every point seen, including ones only named as dependencies. Its size is how many points
     * topSort must emit.
     */
    private Set<P> allPoints = new HashSet<P>();

    /**
     * Add a new point to the graph, along with points upon which the point is said to depend
     * upon.  There may be zero or more points upon which a given point depends upon.  In cases
     * where the point depends on no other point, null may be passed in to represent the lack
     * of additional dependence.  Note that if a particular point should later have objects
     * added that it depends upon, then this method must be called again.
     * <p>
     * Because a point which depends upon no other points is an "independent point", it is added to another
     * data structure used for sorting the points in the topSort method of this class.
     *
     * @param point      The point added to the dependency graph.
     * @param dependencySet A set of points upon which the point is dependent upon.
     */
    public void add(P point, Set<P> dependencySet) {
        assert point != null;
        // The four structures are updated together under the lock so a TopSorter snapshot never
        // sees them half updated.
        synchronized (lock) {
            updateAllSet(point, dependencySet);
            addToDependencyMap(point, dependencySet);
            addToInverseMap(point, dependencySet);
            // This must run after addToDependencyMap, because it reads dependencyMap through
            // getDirectDownSet to decide independence.
            updateIndependentSet(point, dependencySet);
        }
    }

    private void updateAllSet(P point, Set<P> dependencySet) {
            allPoints.add(point);
            if (dependencySet != null) {
                allPoints.addAll(dependencySet);
            }

    }

    /**
     * Gather all the points that are directly and indirectly required by
     * a given point.
     *
     * @param start The point whose required points are collected.
     * @return A set of points that must be processed before the starting point.
     */
    public Set<P> upCollect(P start){
        Set<P> upset = new HashSet();
        if(start != null){
            upCollect(upset, new HashSet<P>(), start);
        }
        return upset;
    }

    private void upCollect(Set<P> upset, Set<P> collected, P curr){
        // The collected set stops endless recursion on cycles. A point on a cycle reaching itself
        // is still added to upset.
        if(collected.contains(curr)){
            return;
        }
        collected.add(curr);
        Set<P> set = dependencyMap.get(curr);
        if(set != null) {
            for(P p : set){
                upset.add(p);
                upCollect(upset, collected, p);
            }
        }
    }

    /**
     * Returns all the points that are directly depended upon by the point specified.
     *
     * @param key The point being inspected.
     * @return A set of points that are depended upon by the point.
     */
    public Set<P> getDirectDownSet(P key) {
        // The live internal set is returned when present. Changes to it alter the graph.
        Set<P> set = dependencyMap.get(key);
        if (set == null) {
            set = Collections.emptySet();
        }
        return set;
    }

    /**
     * Returns all the points that are directly or indirectly dependent upon a
     * point.
     *
     * @param key The point being inspected.
     * @return A set of points that depend upon the point.
     */
    public Set<P> downCollect(P key){
        Set<P> downset = new HashSet();
        if(key != null){
            downCollect(downset,new HashSet<P>(),key);
        }
        return downset;
    }

    private void downCollect(Set<P> downset, Set<P> collected, P curr){
        if(collected.contains(curr)){
            return;
        }
        collected.add(curr);
        Set<P> set = inverseMap.get(curr);
        if(set != null) {
            for(P p : set){
                downset.add(p);
                downCollect(downset, collected, p);
            }
        }
    }

    /**
     * Only the key and its new dependencies can change independence. Dependencies not yet in
     * dependencyMap read as empty and so become independent.
     */
    private void updateIndependentSet(P key, Set<P> dependencySet) {
            Set<P> pointsToCheck = new HashSet<P>();
            pointsToCheck.add(key);
            if (dependencySet != null) {                                //handle the case when dependencySet might pass in a null
                pointsToCheck.addAll(dependencySet);
            }
            for(P point: pointsToCheck){
                if (getDirectDownSet(point).isEmpty()) {           //whenever a new point is added, either the key or its dependent has to be re-checked.
                    independentSet.add(point);
                } else {
                    independentSet.remove(point);
                }
            }
    }

    private void addToDependencyMap(P key, Set<P> dependencySet) {
            Set<P> dependents = dependencyMap.get(key);
            if (dependents == null) {
                dependents = new HashSet<P>();
                dependencyMap.put(key, dependents);
            }
            if (dependencySet != null) {
                dependents.addAll(dependencySet);
            }
    }

    private void addToInverseMap(P key, Set<P> dependencySet) {
            // A null set adds no edges. The point still enters dependencyMap with an empty set
            // through addToDependencyMap.
            if(dependencySet == null) return;
            for (P dependent: dependencySet) {
                Set<P> dependentSet = inverseMap.get(dependent);
                if (dependentSet == null) {
                    dependentSet = new HashSet<P>();
                    inverseMap.put(dependent, dependentSet);
                }
                dependentSet.add(key);
            }
    }

    /**
     * Overloaded method for the add method of a point.  A point with no dependencySet
     * is to be added to the graph.
     *
     * @param key point to be added to the graph.
     */
    public void add(P key) {
        this.add(key, null);
    }

    /**
     * Sort the points of the dependency graph in a topological sort, so that
     * every point comes after the points it depends upon.
     * <p/>
     * Topological sort only works for a directed acyclic graph, otherwise a CycleFoundException
     * will be thrown.
     *
     * @return A List consisting of dependency graph points in the order that they
     *         should be processed according to the algorithm for topological
     *         sort.
     * @throws CycleFoundException
     *                  The points being processed actually contains a cycle, so a topological
     *                  ordering of the points cannot be actually performed.
     */
    public List<P> downSort() throws CycleFoundException {
        TopSorter topSorter;
        // Only the copy is taken under the lock. The sort itself then runs on the private snapshot
        // without blocking writers.
        synchronized (lock) {
            topSorter = new TopSorter();
        }
        return topSorter.topSort();
    }

    private final Object lock = new Object();


    /**
     * Clears the graph of all the points stored in it.
     */
    public void clear() {
        synchronized (lock) {
            dependencyMap.clear();
            inverseMap.clear();
            independentSet.clear();
            allPoints.clear();
        }
    }

    /**
     * Removes a point from the graph.
     * @param point the target point
     */
    public void remove(P point) {
        // Removes the point from both maps, as key and inside every set. A point whose last
        // dependency is removed becomes independent.
        if (point == null) return;

        synchronized (lock) {
            dependencyMap.remove(point);
            for (Map.Entry<P, Set<P>> entry : dependencyMap.entrySet()) {
                if (entry.getValue().remove(point) && entry.getValue().isEmpty()) {
                    independentSet.add(entry.getKey());
                }
            }

            inverseMap.remove(point);
            for (Map.Entry<P, Set<P>> entry : inverseMap.entrySet()) {
                entry.getValue().remove(point);
            }

            independentSet.remove(point);

            allPoints.remove(point);
        }
    }

    /**
     * This reads inverseMap twice, but both reads happen inside the lock.
     */
    private boolean hasDependingPoint(P p) {
        synchronized (lock) {
            return inverseMap.get(p) != null && inverseMap.get(p).size() != 0;
        }
    }

    /**
     * 清楚一个节点的所有直接依赖，将此节点认为是基础元素。
     * @param p the target point
     */
    public void removeDependency(P p) {
        // The outgoing edges are dropped from both maps, and the point becomes independent.
        synchronized (lock) {
            Set<P> dependencies = dependencyMap.remove(p);
            if (dependencies != null) {
                for (P dependency : dependencies) {
                    inverseMap.get(dependency).remove(p);
                }
                independentSet.add(p);
            }
        }
    }

    /**
     * This class conducts topological sort on the graph.
     */
    private class TopSorter {

        //the following data structures are copies of backing data structures in case there are concurrent read/write at the same time.
        private Map<P, Set<P>> dependencyMap = new HashMap<P, Set<P>>();
        private Map<P, Set<P>> inverseMap = new HashMap<P, Set<P>>();
        private Queue<P> independentQueue = new LinkedList<P>();

        /**
         * Exactly this many points are polled. If the queue runs dry first, the remaining points
         * are in, or wait on, a cycle.
         */
        private final int counter;         //number of points in graph

        /**
         * Create a topSorter with a copy of structure of the backing dependency graph, so that the sort can occur
         * without change to the graph.
         */
        TopSorter() {
            copyDependencyMap();
            copyInverseMap();
            // The snapshot is taken inside the caller's lock, so the four copies are consistent
            // with each other.
            copyIndependentSet();
            counter = allPoints.size();
        }

        private void copyIndependentSet() {
            independentQueue.addAll(independentSet);
        }

        private void copyInverseMap() {
            for (Map.Entry<P, Set<P>> entry : DependencyGraph.this.inverseMap.entrySet()) {
                Set<P> valueSet = new HashSet<P>(entry.getValue());
                this.inverseMap.put(entry.getKey(), valueSet);
            }
        }

        private void copyDependencyMap() {
            for (Map.Entry<P, Set<P>> entry : DependencyGraph.this.dependencyMap.entrySet()) {
                Set<P> valueSet = new HashSet<P>(entry.getValue());
                this.dependencyMap.put(entry.getKey(), valueSet);
            }
        }


        List<P> topSort() throws CycleFoundException {
            List<P> sortedPoint = new LinkedList<P>();

            // Example: with A depending on B, allPoints is {A,B} and the queue starts as [B].
            // Polling B frees A, giving [B, A].
            for (int i = 0; i < counter; i++) {
                if (independentQueue.isEmpty()) {
                    // The cycle set holds every key still in the copied dependencyMap together
                    // with its remaining dependencies. update never removes keys, so emitted
                    // points with emptied sets appear too.
                    Set<P> pointSet = collectCycleSet();
                    throw new CycleFoundException(sortedPoint, pointSet);
                }
                P p = independentQueue.poll();
                sortedPoint.add(p);
                update(p);
            }
            return sortedPoint;
        }

        private Set<P> collectCycleSet() {
            Set<P> cycleSet = new HashSet<P>();
            for (Map.Entry<P, Set<P>> e : dependencyMap.entrySet()) {
                cycleSet.add(e.getKey());
                cycleSet.addAll(e.getValue());
            }
            return cycleSet;
        }

        private void update(P p) {
            Set<P> dependents = inverseMap.get(p);
            if (dependents != null) {
                for (P dependent : dependents) {
                    Set<P> dependentSet = dependencyMap.get(dependent);
                    // A dependent that is already empty has been queued before, so it is skipped
                    // to avoid enqueuing it twice.
                    if (dependentSet == null || dependentSet.isEmpty()) continue;
                    dependentSet.remove(p);
                    if (dependentSet.isEmpty()) independentQueue.add(dependent);
                }
            }
            // Dropping p's inverse entry keeps a later visit from decrementing its dependents
            // again.
            inverseMap.remove(p);
        }
    }


}
