/*
 * Static registry, shared across threads, mapping each scene to its dealer; lookups fall back to
 * RestrictionDealer.EMPTY, so callers never receive null.
 */
package com.fr.restriction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Restrictions {

    /**
     * ConcurrentHashMap rejects null keys and values, so a null scene or dealer throws
     * NullPointerException.
     */
    private static Map<TempRestrictionScene, RestrictionDealer> allScene = new ConcurrentHashMap<TempRestrictionScene, RestrictionDealer>();

    public static <T> RestrictionDealer<T> getRestriction(TempRestrictionScene scene) {
        RestrictionDealer dealer = allScene.get(scene);

        if (dealer == null) {
            dealer = RestrictionDealer.EMPTY;
        }

        return dealer;
    }

    public static void register(TempRestrictionScene scene, RestrictionDealer dealer) {
        allScene.put(scene, dealer);
    }

    public static void remove(TempRestrictionScene scene) {
        allScene.remove(scene);
    }
}
