/*
 * Base for units that turn a raw object, or a newly constructed instance of a named class, into a
 * proxied FineObject. Each constructor runs prepareInit, then registers the unit in
 * MatchedUnitFactory under both its class name and its fine name. get and get(Object) obtain the
 * inner object, attach it to a new FineObject from newObject, and proxy it with that object's own
 * handler.
 */
package com.fr.compatible.impl.unit;

import com.fr.compatible.AutoJDKMatchedUnit;
import com.fr.compatible.FineObject;
import com.fr.compatible.Version;
import com.fr.compatible.VersionRelatedStoreBuilder;
import com.fr.compatible.base.ConstructorArg;
import com.fr.compatible.base.UnitModuleInitializer;
import com.fr.compatible.impl.AbstractStoreBuilder;
import com.fr.compatible.utils.CompatibleProxyUtil;
import com.fr.compatible.utils.MatchedUnitFactory;
import com.fr.invoke.Reflect;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMatchedUnit<T extends FineObject> implements AutoJDKMatchedUnit<T> {
    private ConstructorArgsStore store = new ConstructorArgsStore();

    private boolean initOnce = false;

    static {
        UnitModuleInitializer.init();
    }

    public AbstractMatchedUnit() {
        initOnce();
    }

    private void initOnce() {
        if (!initOnce) {
            // prepareInit must come first, because subclasses fill the state that getClassName and
            // getFineName read during registration.
            this.prepareInit();
            MatchedUnitFactory.getInstance().register(this.getClassName(), this);
            MatchedUnitFactory.getInstance().register(this.getFineName(), this);

            initOnce = true;
        }
    }

    protected abstract void prepareInit();

    @Override
    public T get() {
        return newInstance(getClassName());
    }

    @Override
    public T get(Object boolObject) {
        return newInstance(boolObject);
    }

    @Override
    public AutoJDKMatchedUnit<T> buildArgs(Version normalVersion, ConstructorArg... args) {
        store.start(normalVersion);
        for (ConstructorArg arg : args) {
            store.add(arg);
        }
        store.end();
        return this;
    }


    private T newInstance(String className) {
        // The class named by getClassName is created by reflection, with the stored constructor
        // values as arguments.
        return newObject(Reflect.on(className).create(store.build()).get());
    }

    private T newInstance(Object boolObject) {
        return newObject(boolObject);
    }

    private T newObject(Object target) {
        FineObject fineObject = newObject();
        fineObject.setInnerObject(target);
        return (T) CompatibleProxyUtil.proxy(fineObject, fineObject.buildHandler());
    }

    protected abstract T newObject();

    protected abstract String getFineName();

    protected abstract String getClassName();

    private class ConstructorArgsStore extends AbstractStoreBuilder<ConstructorArg, Object[]> {
        private List<Object> args = new ArrayList<Object>();

        @Override
        protected VersionRelatedStoreBuilder<ConstructorArg, Object[]> doAdd(ConstructorArg arg) {
            // Only the wrapped value is kept, so build yields plain argument objects in insertion
            // order.
            Object val = arg.getArg();
            args.add(val);
            return this;
        }

        @Override
        public Object[] build() {
            return args.toArray();
        }
    }
}
