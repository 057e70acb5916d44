/*
 * Adjusts work when memory is tight: interruptIfConditionMet stops an operation whose alarm
 * condition holds, and doSessionCheck may run an extra session check on a request.
 */
package com.fr.stable.fun;

import com.fr.interruption.Condition;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 内存紧张的时候，影响操作调整
 */
public interface MemoryAlarmProcessor {
    String MARK_STRING = "MemoryAlarmProcessor";

    /**
     * 如果满足条件，则中断操作
     * @param alarm
     *            操作条件
     */
    void interruptIfConditionMet(Condition alarm);

    /**
     *
     * 正常使用中可以返回false值。特定使用中可以返回TRUE值
     */
    boolean doSessionCheck(HttpServletRequest request, HttpServletResponse response) throws Exception;

    /**
     * No-op default that never interrupts and always returns false from doSessionCheck, the value
     * for normal use.
     */
    MemoryAlarmProcessor EMPTY = new MemoryAlarmProcessor() {
        @Override
        public void interruptIfConditionMet(Condition generatingMap) {
        }

        @Override
        public boolean doSessionCheck(HttpServletRequest request, HttpServletResponse response){
                return false;
        }
    };
}
