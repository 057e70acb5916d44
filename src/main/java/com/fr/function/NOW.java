package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.script.Function;

import java.util.Calendar;

/**
 * 当前时间函数
 */
public class NOW extends AbstractFunction {
    /**
     * 仿FUNCTION的实现
     *
     * @param args 参数列表
     * @return 当前时间
     */
    public Object run(Object[] args) {
        // Arguments are ignored. Each call reads the clock at evaluation time.
        return Calendar.getInstance().getTime();
    }

    /**
     * 函数的类别
     *
     * @return 函数的类别
     */
    public Type getType() {
        return DATETIME;
    }
}
