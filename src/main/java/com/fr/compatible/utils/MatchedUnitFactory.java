/*
 * Keeps one shared registry that maps classes, through the integer keys issued by UniqueIndex, to
 * AutoJDKMatchedUnit instances. Units are registered by Class or by class name, and a lookup for a
 * class with no unit falls back to LazyObjectUnit.UNIT.
 */
package com.fr.compatible.utils;

import com.fr.compatible.AutoJDKMatchedUnit;
import com.fr.compatible.impl.unit.LazyObjectUnit;
import com.fr.log.FineLoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MatchedUnitFactory {
  private Map<Integer, AutoJDKMatchedUnit> store = new ConcurrentHashMap<Integer, AutoJDKMatchedUnit>();

  /**
   * Volatile so the double-checked locking in getInstance publishes a fully constructed instance.
   */
  private static volatile MatchedUnitFactory instance;

  public static MatchedUnitFactory getInstance() {
    if (instance == null) {
      synchronized (MatchedUnitFactory.class) {
        if (instance == null) {
          instance = new MatchedUnitFactory();
        }
      }
    }

    return instance;
  }

  public <T> void register(Class c, AutoJDKMatchedUnit<T> unit) {
    Integer integer = UniqueIndex.createIndex(c);
    if (integer == -1) {
      return;
    }
    store.put(integer, unit);
  }

  public <T> void register(String s, AutoJDKMatchedUnit<T> unit) {
    try {
      Integer integer = UniqueIndex.createIndex(Class.forName(s));
      store.put(integer, unit);
    } catch (ClassNotFoundException e) {
      FineLoggerFactory.getLogger().error(e.getMessage(), e);
    }
  }

  public <T, K> AutoJDKMatchedUnit<T> getUnit(Class<K> c) {
    Integer integer = UniqueIndex.createIndex(c);
    AutoJDKMatchedUnit unit = store.get(integer);
    if (unit == null) {
      return (AutoJDKMatchedUnit<T>) LazyObjectUnit.UNIT;
    }

    return unit;
  }
}
