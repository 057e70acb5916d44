/*
 * Static methods that each print a line, and for b and c also return a string; the demo calls them
 * across the cluster.
 */
package com.fr.cluster.engine.rpc.base;

/**
 * test class
 */
class Target {

    public static void a() {
        System.out.println("A invoked.");
    }

    public static String b(String text) {
        System.out.println("B invoked.Param : " + text);
        return "B invoked.";
    }

    public static String c() {
        System.out.println("C invoked.");
        return "C invoked";
    }
}
