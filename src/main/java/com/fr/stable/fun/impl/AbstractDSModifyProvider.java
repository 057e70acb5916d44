/*
 * Concrete no-op data set modifier: accept always returns false, and modify returns the given data
 * model unchanged. Subclasses override both for any modification to take effect. currentAPILevel
 * reports CURRENT_LEVEL, which is 1.
 */
package com.fr.stable.fun.impl;

import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.fun.DSModifyProvider;
import com.fr.stable.fun.mark.API;

@API(level = 2)
public class AbstractDSModifyProvider extends AbstractProvider implements DSModifyProvider {

    public static final int CURRENT_LEVEL = 1;

    @Override
    public boolean accept(TableData data, Calculator arg, DataModel dataModel) {
        return false;
    }

    @Override
    public DataModel modify(TableData data, Calculator arg, DataModel dataModel) {
        return dataModel;
    }


    @Override
    public int currentAPILevel() {
        return CURRENT_LEVEL;
    }
}
