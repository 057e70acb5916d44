/*
 * A Mutable supplying two Atom values: a watcher attachment and client-side properties.
 */
package com.fr.stable.fun.mark;

import com.fr.web.struct.Atom;

public interface WebCoalition extends Mutable {

    /**
     * 作为watcher依附
     */
    public Atom attach();

    /**
     * 设置一些Client上面的属性
     */
    public Atom client();

}
