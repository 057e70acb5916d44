/*
 * Static registry that maps an Atom class to the ordered set of atoms attached to it; plugin
 * activation fills it and getChildren reads it. Sets keep insertion order and drop any atom equal
 * to one already present.
 */
package com.fr.web.struct;

import com.fr.common.annotations.Open;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 工具
 *
 */
@Open
public class Registry {

    private static Map<Class<? extends Atom>, LinkedHashSet<Atom>> children = new ConcurrentHashMap<Class<? extends Atom>, LinkedHashSet<Atom>>();

    public static void register(Class<? extends Atom> key, Atom... coms) {

        LinkedHashSet<Atom> set = children.get(key);

        if (set == null) {
            // The set is created on first registration and kept even after remove empties it.
            children.put(key, set = new LinkedHashSet<Atom>());
        }

        Collections.addAll(set, coms);
    }

    public static void remove(Class<? extends Atom> key, Atom... coms) {
        LinkedHashSet<Atom> set = children.get(key);
        if (set == null) {
            return;
        }
        set.removeAll(Arrays.asList(coms));
    }


    public static Atom[] getChildren(Class<? extends Atom> key) {
        LinkedHashSet<Atom> set = children.get(key);

        if (set == null) {
            return new Atom[0];
        } else {

            List<Atom> list = new ArrayList<Atom>();

            for (Atom com : set) {
                Filter filter = com.filter();
                // An atom with no filter is always kept; one with a filter is kept only when
                // accept() returns true, which is checked on every call. An unknown key gives an
                // empty array.
                if (filter != null && !filter.accept()) {
                } else {
                    list.add(com);
                }
            }

            return list.toArray(new Atom[0]);
        }

    }
}
