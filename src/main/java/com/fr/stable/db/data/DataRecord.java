/*
 * A serializable record identified by a string id that can be read and assigned.
 */
package com.fr.stable.db.data;

import java.io.Serializable;

public interface DataRecord extends Serializable {

    public String getId();

    public void setId(String id);
}
