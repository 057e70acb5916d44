/*
 * Default Atom base. The request-aware script and style methods delegate to the deprecated
 * no-argument ones, which return the EMPTY paths. filter() returns null, which Registry treats as
 * always accepted.
 */
package com.fr.web.struct;

import com.fr.common.annotations.Open;
import com.fr.web.struct.browser.RequestClient;
import com.fr.web.struct.category.ScriptPath;
import com.fr.web.struct.category.StylePath;

/**
 * 组件，抽象类，默认是不启用的
 *
 */
@Open
public abstract class Component implements Atom {

    @Deprecated
    @Override
    public ScriptPath script() {
        return ScriptPath.EMPTY;
    }

    @Deprecated
    @Override
    public StylePath style() {
        return StylePath.EMPTY;
    }

    @Override
    public ScriptPath script(RequestClient rc) {
        return script();
    }

    @Override
    public StylePath style(RequestClient rc) {
        return style();
    }

    @Override
    public Filter filter() {
        return null;
    }

}
