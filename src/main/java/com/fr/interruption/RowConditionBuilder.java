/*
 * Builder that returns a new RowCondition for each create call.
 */
package com.fr.interruption;

public class RowConditionBuilder implements ConditionBuilder<Integer> {
    @Override
    public Condition<Integer> create() {
        return new RowCondition();
    }
}
