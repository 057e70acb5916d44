package com.fr.intelligence;

import java.io.Serializable;

/**
 * Where an intelligence exception happened, carried with the exception for diagnosis.
 */
public class Context implements Serializable {

    /**
     * Fixed, so a context serialized with its exception can be read by a recompiled class.
     */
    private static final long serialVersionUID = -3027812730442173066L;
}
