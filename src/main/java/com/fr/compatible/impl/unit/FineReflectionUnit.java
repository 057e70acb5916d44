/*
 * Unit for Reflection: a shared FineReflection created in prepareInit supplies the registration
 * names, and each wrapped object gets a fresh FineReflection.
 */
package com.fr.compatible.impl.unit;

import com.fr.compatible.core.Reflection;
import com.fr.compatible.impl.FineReflection;

public class FineReflectionUnit extends AbstractMatchedUnit<Reflection> {
    /**
     * Static, so the value set during the superclass constructor is not reset by this class's
     * field initialization.
     */
    private static FineReflection reflection = null;

    @Override
    protected String getFineName() {
        return reflection.getFineName();
    }

    @Override
    protected Reflection newObject() {
        return new FineReflection();
    }

    @Override
    protected String getClassName() {
        return reflection.getClassName();
    }

    @Override
    protected void prepareInit() {
        if (reflection == null) {
            reflection = new FineReflection();
        }

    }

}
