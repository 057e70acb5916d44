/*
 * Checks that DependencyGraph sorts a point as independent once its dependencies are gone, whether
 * they are cleared from the dependent point or the point it depends on is removed.
 */
package com.fr.stable.collections.graph;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

public class DependencyGraphTest {

    @Test
    public void pointWhoseDependenciesAreClearedIsSortedAsIndependent() throws Exception {
        DependencyGraph<String> graph = new DependencyGraph<String>();
        graph.add("a", new HashSet<String>(Arrays.asList("b")));
        graph.removeDependency("a");
        assertEquals(new HashSet<String>(Arrays.asList("a", "b")), new HashSet<String>(graph.downSort()));
        // Both points stay in the graph after the clearing, but nothing remains below b.
        assertEquals(Collections.emptySet(), graph.downCollect("b"));
    }

    @Test
    public void pointWhoseLastDependencyIsRemovedIsSortedAsIndependent() throws Exception {
        DependencyGraph<String> graph = new DependencyGraph<String>();
        graph.add("a", new HashSet<String>(Arrays.asList("b")));
        graph.remove("b");
        // Removing b drops it from the sort as well, so only a is left.
        assertEquals(Arrays.asList("a"), graph.downSort());
    }
}
