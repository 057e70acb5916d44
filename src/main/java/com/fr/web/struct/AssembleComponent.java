/*
 * Atom that aggregates others: AtomBuilder gathers refer() atoms before this component's own
 * paths, and children() after them; the default is no children.
 */
package com.fr.web.struct;

import com.fr.common.annotations.Open;

/**
 * 组装件，真正有听组装能力的Component
 */
@Open
public abstract class AssembleComponent extends Component {

    /**
     * 需要依赖的路径，其实应该是我们要聚合了构件
     *
     * @return 需要依赖的构件
     */
    abstract public Atom[] refer();

    /**
     * 是否有子构件
     *
     * @return 哪些构件
     */
    public Atom[] children() {
        return new Atom[0];
    }

}
