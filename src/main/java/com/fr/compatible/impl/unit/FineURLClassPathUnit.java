/*
 * Unit for URLClassPath: a shared FineURLClassPath created in prepareInit supplies the
 * registration names, and each wrapped object gets a fresh one.
 */
package com.fr.compatible.impl.unit;

import com.fr.compatible.core.URLClassPath;
import com.fr.compatible.impl.FineURLClassPath;

public class FineURLClassPathUnit extends AbstractMatchedUnit<URLClassPath> {
    /**
     * Static, so the value set during the superclass constructor is not reset by this class's
     * field initialization.
     */
    private static FineURLClassPath urlResource = null;

    @Override
    protected String getFineName() {
        return urlResource.getFineName();
    }

    @Override
    protected String getClassName() {
        return urlResource.getClassName();
    }

    @Override
    protected URLClassPath newObject() {
        return new FineURLClassPath();
    }

    @Override
    protected void prepareInit() {
        if (urlResource == null) {
            urlResource = new FineURLClassPath();
        }
    }
}
