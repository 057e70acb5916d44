package com.fr.general;

import java.io.Serializable;

/**
 * What is recorded of one template execution, handed to the RecordManager.
 */
public class ExecuteInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across compatible changes to
     * the class.
     */
    private static final long serialVersionUID = -6013845472071829347L;
}
