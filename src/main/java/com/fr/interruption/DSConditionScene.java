/*
 * Single row-count scene whose RowConditionBuilder Conditions.get instantiates by reflection.
 */
package com.fr.interruption;

public enum DSConditionScene implements ConditionScene{

    ROW;

    @Override
    public String mark() {
        // Matches the constant's name.
        return "ROW";
    }

    @Override
    public <T extends ConditionBuilder> Class<T> getBuilderType() {
        return (Class<T>) RowConditionBuilder.class;
    }
}
