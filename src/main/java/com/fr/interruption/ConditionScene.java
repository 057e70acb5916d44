/*
 * Names a scene and the builder class used to create its conditions.
 */
package com.fr.interruption;

public interface ConditionScene {

    String mark();

    <T extends ConditionBuilder> Class<T> getBuilderType();

}
