/*
 * Unit for Resource: a shared FineResource created in prepareInit supplies the registration names,
 * and each wrapped object gets a fresh FineResource.
 */
package com.fr.compatible.impl.unit;

import com.fr.compatible.core.Resource;
import com.fr.compatible.impl.FineResource;

public class FineResourceUnit extends AbstractMatchedUnit<Resource> {


    /**
     * Static, so the value set during the superclass constructor is not reset by this class's
     * field initialization.
     */
    private static FineResource resource = null;
    @Override
    protected String getFineName() {
        return resource.getFineName();
    }

    @Override
    protected String getClassName() {
        return resource.getClassName();
    }

    @Override
    protected FineResource newObject() {
        return new FineResource();
    }

    @Override
    protected void prepareInit() {
        if (resource == null) {
            resource = new FineResource();
        }
    }
}
