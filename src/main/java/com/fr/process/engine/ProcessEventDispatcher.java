/*
 * Joins firing and listening into one dispatcher contract.
 */
package com.fr.process.engine;

public interface ProcessEventDispatcher extends EventFire, EventListen {

}
