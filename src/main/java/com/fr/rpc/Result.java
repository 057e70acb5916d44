package com.fr.rpc;

/**
 * 代理方法调用的结果
 */
public interface Result {
  /**
   * 获取调用结果，当调用出错的时候会抛出异常
   * 和 {@link #getException()} 是互斥的，即调用过程中出错，则只能
   * 获取到异常，不能获取执行结果
   * @return 执行的结果
   * @throws RuntimeException 优雅地封装了被代理的原始函数抛出的异常
   */
  Object get();

  /**
   * 直接获取被调用方法的原始异常信息
   * 和 {@link #get()} 是互斥的，即调用过程中出错，则只能
   * 获取到异常，不能获取执行结果
   * @return 原始的执行异常
   */
  Throwable getException();
}
