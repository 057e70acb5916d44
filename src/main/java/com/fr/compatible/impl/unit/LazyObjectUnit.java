/*
 * Wraps a raw object by handing it to whichever unit the factory maps its runtime class to,
 * instead of building anything itself; get() is unsupported.
 */
package com.fr.compatible.impl.unit;

import com.fr.compatible.AutoJDKMatchedUnit;
import com.fr.compatible.FineObject;
import com.fr.compatible.utils.MatchedUnitFactory;

/**
 * 不支持创建和构造器，可回溯
 */
public class LazyObjectUnit extends AbstractMatchedUnit<FineObject> {
    public static final LazyObjectUnit UNIT = new LazyObjectUnit();


    @Override
    protected String getFineName() {
        return LazyObjectUnit.class.getName();
    }

    @Override
    protected FineObject newObject() {
        return null;
    }

    @Override
    protected String getClassName() {
        return LazyObjectUnit.class.getName();
    }

    @Override
    public FineObject get() {
        throw new UnsupportedOperationException();
    }

    @Override
    public FineObject get(Object boolObject) {
        AutoJDKMatchedUnit<FineObject> unit = MatchedUnitFactory.getInstance().getUnit(boolObject.getClass());
        // If the factory answers with this very unit, delegating would call this method on itself
        // again without end, so null is returned instead. A null argument fails at getClass.
        if (validateRecursion(unit)) {
            return null;
        }
        return unit.get(boolObject);
    }

    private boolean validateRecursion(AutoJDKMatchedUnit<FineObject> unit) {
        return unit == UNIT;
    }

    @Override
    protected void prepareInit() {

    }
}
