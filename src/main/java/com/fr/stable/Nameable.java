package com.fr.stable;

import com.fr.common.annotations.Open;

/**
 * Any object implements this interface can has a name.
 */
@Open
public interface Nameable {

    /**
     * Returns the name of the object.
     *
     * @return the name of the object.
     */
    String getName();

    /**
     * 设名称
     *
     * @param name 名称
     */
    void setName(String name);
}
