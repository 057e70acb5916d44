/*
 * Pairs a unit with a CompoundType, so that convert hands the raw value to the type, which wraps
 * it through the unit either as one object or element by element.
 */
package com.fr.compatible.impl.invocation;

import com.fr.compatible.AutoJDKMatchedUnit;
import com.fr.compatible.invocation.CompoundType;
import com.fr.compatible.invocation.ReturnTypeConverter;

public class ReturnTypeConverterImpl implements ReturnTypeConverter {

    private AutoJDKMatchedUnit<?> unit;
    private CompoundType type;

    public ReturnTypeConverterImpl(AutoJDKMatchedUnit<?> unit, CompoundType type) {
        this.unit = unit;
        this.type = type;
    }

    @Override
    public <T> T convert(Object boolObject) {
        return type.handle(unit, boolObject);
    }
}
