/*
 * A serializable value that converts to an int.
 */
package com.fr.stable.db.constant;

import java.io.Serializable;

public interface IntegerType extends Serializable {
    public int toInteger();
}
