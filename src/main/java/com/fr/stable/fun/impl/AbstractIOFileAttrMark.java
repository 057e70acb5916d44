/*
 * Base for file attribute marks with API level 1 and a provider mark equal to the concrete class
 * name.
 */
package com.fr.stable.fun.impl;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.fun.mark.API;

@API(level = 1)
public abstract class AbstractIOFileAttrMark extends AbstractProvider implements IOFileAttrMark {

    @Override
    public int currentAPILevel() {
        return 1;
    }

    /**
     * Returns the copy made by Object.clone. If the class is not Cloneable, the exception is
     * caught and null is returned, so callers must handle null.
     */
    @Override
    public AbstractIOFileAttrMark clone() {
        AbstractIOFileAttrMark mark = null;
        try {
            mark = (AbstractIOFileAttrMark)super.clone();
        } catch (CloneNotSupportedException e) {

        }
        return mark;
    }

    @Override
    public JSONObject createJSONConfig() throws JSONException{
        // Returns the JSONObject.EMPTY constant rather than a new object each time.
        return JSONObject.EMPTY;
    }

    @Override
    public String mark4Provider() {
        return this.getClass().getName();
    }
}
