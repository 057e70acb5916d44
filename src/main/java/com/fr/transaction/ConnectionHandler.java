package com.fr.transaction;

/**
 * 	The handler for specific type of <code>ConnectionHolder</code><br> 
 *  and custom business operation should be processed through this
 *  handler to achieve distributed transaction management.
 */
public interface ConnectionHandler {

	/**
	 *  begin a process.
	 */
	public abstract void begin(ConnectionHolder holder);

	/**
	 * Callers pair begin with either commit or rollback and then always close.
	 */
	public abstract void commit(ConnectionHolder holder);

	public abstract void rollback(ConnectionHolder holder);

	public abstract void close(ConnectionHolder holder);

}
