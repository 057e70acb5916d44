/*
 * Base for WidgetSwitcher implementations. The two-argument toNewMarkType discards the repository
 * and delegates to the one-argument form.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.WidgetSwitcher;
import com.fr.stable.fun.mark.API;
import com.fr.stable.web.Repository;

/**
 * 对于widget mark的切换与修改，请继承该类，并重写toNewMarkType方法。
 *
 */
@API(level = 1)
public abstract class AbstractWidgetSwitcher implements WidgetSwitcher {


    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    /**
     * 默认不作修改，直接返回。如果要对JSON文件中的mark进行新旧的检查调整，可重写该方法。
     *
     * @param oldMarkType 旧mark
     * @return 新的mark
     */
    @Override
    public String toNewMarkType(String oldMarkType, Repository repository) {
        // The repository is not passed on, so only the old mark type decides the result.
        return toNewMarkType(oldMarkType);
    }

}
