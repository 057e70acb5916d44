/*
 * Switches the global workspace context to a single-machine setup rooted at one directory, and
 * keeps a registry of objects by type that the local workspace hands out. checkIn installs the
 * factory, connector, resource and workspace, and checkOut clears all four and empties the
 * registry.
 */
package com.fr.workspace.simple;

import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;
import com.fr.workspace.WorkspaceFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 单机模式工作空间封装类
 */
public abstract class SimpleWork {

  /**
   * Shared by all callers and not synchronized. It is keyed by class, so supplying the same class
   * twice keeps the last value.
   */
  private static final Map<Class, Object> map = new HashMap<Class, Object>();

  public static void checkIn(String basedir) {
    WorkContext.setFactory(new WorkspaceFactory() {

      @Override
      public Workspace build(String path) {
        return new SimpleWorkspace(path);
      }
    });

    WorkContext.setConnector(new SimpleWorkspaceConnector());
    WorkContext.setWorkResource(new SimpleWorkResource(basedir));
    WorkContext.switchTo(new SimpleWorkspace(basedir));
  }

  public static <T> void supply(Class<T> type, T value) {

    // A null type or value is silently ignored rather than stored.
    if (type == null || value == null) {
      return;
    }

    map.put(type, value);
  }

  static <T> T get(Class<T> type) {

    return (T) map.get(type);
  }

  public static void checkOut() {
    WorkContext.setWorkResource(null);
    WorkContext.setConnector(null);
    WorkContext.setFactory(null);
    WorkContext.switchTo(null);
    map.clear();
  }

}
