/*
 * Describes a method call to be run elsewhere: the reflective Method, its arguments, and a mutable
 * map of string metadata. The factories resolve the method by name and argument types and turn
 * null argument arrays into empty ones.
 */
package com.fr.rpc;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 集群操作对象
 */
public class Invocation {
  /**
   * 要执行的接口方法
   */
  private final Method method;

  /**
   * 调用时的参数
   */
  private final Object[] params;

  /**
   * 调用时的附加信息
   */
  private final Map<String, String> metadata = new HashMap<String, String>();

  public static Invocation create(Class<?> cls, String methodName) {
    return create(cls, methodName, new Class[0]);
  }

  /**
   * Finds only methods declared directly on cls, not inherited ones; a missing method surfaces as
   * a RuntimeException wrapping NoSuchMethodException. The length assert runs only when assertions
   * are enabled.
   */
  public static Invocation create(Class<?> cls, String methodName, Class[] argTypes, Object... params) {
    if (argTypes == null) {
      argTypes = new Class[0];
    }
    if (params == null) {
      params = new Object[0];
    }
    assert argTypes.length == params.length;
    try {
      return create(cls.getDeclaredMethod(methodName, argTypes), params);
    } catch (NoSuchMethodException e) {
      throw new RuntimeException(e);
    }
  }

  public static Invocation create(Method method, Object... params) {
    return new Invocation(method, params);
  }

  private Invocation(Method method, Object... params) {
    assert method != null;
    if (params == null) {
      params = new Object[0];
    }
    this.method = method;
    this.params = params;
  }

  /**
   * @return 要执行的接口方法
   */
  public Method getMethod() {
    return method;
  }

  /**
   * @return 调用时的参数
   */
  public Object[] getParams() {
    // Returns a shallow copy, so callers can reorder the array without affecting this invocation.
    return Arrays.copyOf(params, params.length);
  }

  /**
   * @return 调用时的附加信息
   */
  public Map<String, String> getMetadata() {
    // The live map is returned, so callers such as deserializers can add entries directly.
    return metadata;
  }

  public String getMetadata(String key) {
    return metadata.get(key);
  }

  @Override
  public String toString() {
    return method.getDeclaringClass().getSimpleName() + "#" + method.getName();
  }

  /**
   * Null keys are silently dropped; an existing key is overwritten.
   */
  public void addMetaData(String key, String value) {
    if (key == null) {
      return;
    }
    metadata.put(key, value);
  }
}
