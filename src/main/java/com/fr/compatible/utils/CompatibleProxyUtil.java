/*
 * Wraps an object in a JDK dynamic proxy that implements every interface declared by the object's
 * class and its superclasses, so each interface call goes to the handler. The object is only used
 * to find those interfaces, so the handler must hold any target it forwards to.
 */
package com.fr.compatible.utils;

import com.fr.compatible.FineObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class CompatibleProxyUtil {
  private CompatibleProxyUtil() {
  }

  @SuppressWarnings("unchecked")
  public static <T extends FineObject> T proxy(T object, InvocationHandler handler) {
    final Class c = object.getClass();
    List list = new ArrayList<>();
    findAllInterfaces(list, c);
    Class[] cs = (Class[]) list.toArray(new Class[0]);

    // The handler's class loader defines the proxy, so each collected interface must be visible
    // from it or newProxyInstance throws IllegalArgumentException.
    return (T) Proxy.newProxyInstance(handler.getClass().getClassLoader(), cs, handler);
  }

  private static void findAllInterfaces(List<Class> list, Class<?> c) {
    Class superclass = c.getSuperclass();
    if (superclass != null) {
      findAllInterfaces(list, superclass);
    }
    // Superclass interfaces come first; an interface declared at two levels is added only once,
    // since newProxyInstance rejects duplicates.
    for (Class<?> i : Arrays.asList(c.getInterfaces())) {
      if (!list.contains(i)) {
        list.add(i);
      }
    }
  }
}
