/*
 * Declares a follow-up action pair: process() and its undo() counterpart.
 */
package com.fr.stable.fun.mark;

/**
 * 执行主函数process()后的响应动作
 */
public interface Aftermath {

    public void process();

    public void undo();
}
