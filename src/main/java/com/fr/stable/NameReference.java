package com.fr.stable;

import com.fr.common.annotations.Open;

/**
 * A object with name.
 */
@Open
public interface NameReference {

    /**
     * The name
     * @return the name of the object
     */
    String getName();

}
