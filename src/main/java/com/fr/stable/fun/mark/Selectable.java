/*
 * A Mutable that supplies the Selector for web single and multi-select boxes.
 */
package com.fr.stable.fun.mark;

import com.fr.stable.fun.assist.Selector;

/**
 * 该接口定义Web端响应单选,多选框的动作
 */
public interface Selectable extends Mutable {

    public Selector selector();
}
