/*
 * Base holder that records the declared value class: if Configs judges the class ambiguous, the
 * holder is flagged as interface-typed and classType stays null; otherwise classType keeps the
 * class.
 */
package com.fr.config.holder;

import com.fr.config.utils.Configs;

public abstract class AbstractHolder<T> extends Conf<T>{

    protected Class classType;

    protected boolean isInterfaceType; // 接口类型

    protected AbstractHolder(String property, T t, Class clazz) {
        super(property, t);
        if (Configs.isAmbiguousClass(clazz)) {
            this.isInterfaceType = true;
        } else  {
            this.isInterfaceType = false;
            this.classType = clazz;
        }
    }
}
