package com.fr.transaction;

/**
 * This is just a wrapper, holding a specific object 
 * that requires transaction mechanism.
 */
public interface ConnectionHolder {
	/**
	 * Takes one use of the holder; each request is matched by a release, which close performs in
	 * SessionHolder.
	 */
	public void request();

	public void release();
	
	public Object getConnection();
	
	public void setConnection(Object connection);

	public void begin();

	public void commit();

	public void rollback();
	
	public void close();

}
