/*
 * Row-count condition that interrupts when the metric exceeds 30000: 30001 interrupts, 30000 does
 * not.
 */
package com.fr.interruption;

/**
 * 当返回大于30000行时中断
 */
public class RowCondition extends AbstractCondition<Integer>{

    private static final int DEFAULT = 30000;
    @Override
    public ConditionScene getScene() {
        return DSConditionScene.ROW;
    }

    @Override
    public boolean doInterrupt() {
        return metric > DEFAULT;
    }

}
