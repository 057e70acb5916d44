/*
 * Base for dynamic accessor registers that only fixes API level 1, leaving the registration logic
 * to subclasses.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.DynamicAccessorRegister;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractDynamicAccessorRegister extends AbstractProvider implements DynamicAccessorRegister {
    @Override
    public int currentAPILevel() {
        return 1;
    }


}
