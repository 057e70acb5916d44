/*
 * Hook run after a timeout, before the statement closes; EMPTY does nothing.
 */
package com.fr.data.impl.restriction;

/**
 * 超时后客户端关闭前需要执行的操作
 */
public interface ActionAfterTimeout {
    ActionAfterTimeout EMPTY = new ActionAfterTimeout() {
        @Override
        public void doAction() {
        }
    };
    void doAction();
}
