/*
 * Base for proxy-side objects. Each subclass supplies a NamePairGroup that maps its class name to
 * the real class for the running JDK, and buildHandler passes that group together with the wrapped
 * object to a CompatibleHandler.
 */
package com.fr.compatible.impl;

import com.fr.compatible.FineObject;
import com.fr.compatible.base.NamePairGroup;
import com.fr.compatible.impl.invocation.CompatibleHandler;

import java.lang.reflect.InvocationHandler;

public abstract class AbstractFineObject implements FineObject {
    // 兼容处理的时候不一定都是真实对象，有可能是包装处理对象
    protected Object innerObject;
    /**
     * This field initializer runs before the subclass constructor body, so initGroup must not rely
     * on subclass fields.
     */
    protected NamePairGroup group = this.initGroup();

    /**
     * 初始化属性对
     *
     * @return 真实类名对应
     */
    protected abstract NamePairGroup initGroup();

    @Override
    public String getFineName() {
        return this.getClass().getName();
    }

    @Override
    public String getClassName() {
        // If no pair was added for this JDK, match falls back to returning the fine name itself.
        return group.match(this.getFineName()).getMatchedName();
    }

    @Override
    public void setInnerObject(Object innerObject) {
        // The first non-null value is kept, and any later call does nothing.
        if (this.innerObject == null) {
            this.innerObject = innerObject;
        }
    }

    @Override
    public InvocationHandler buildHandler() {
        // setInnerObject must be called first, otherwise the handler receives null.
        return new CompatibleHandler(this.group, this.innerObject);
    }
}
