/*
 * Assigns each Class a positive integer, 1 for the first class requested and 2 for the next, and
 * returns the stored number on later requests for the same class.
 */
package com.fr.compatible.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class UniqueIndex {
  private static Map<Class<?>, Integer> indexMap = new ConcurrentHashMap<Class<?>, Integer>();
  private static AtomicInteger globalIndex = new AtomicInteger(0);

  public static Integer createIndex(Class<?> c) {
    Integer integer = indexMap.get(c);
    if (integer == null) {
      integer = globalIndex.addAndGet(1);
      indexMap.put(c, integer);
    }

    return integer;
  }
}
