package com.fr.stable.db;

import com.fr.stable.db.session.DBSession;

/**
 * Both methods throw when the database has not been initialized.
 */
public interface DBProvider {

	/**
	 * 打开DB Session
	 * 
	 * @return DB Session
	 */
	DBSession openSession() throws Exception;
	
	/**
	 * 打开DB批量更新的Session
	 *
	 * @return DB Session
	 */
	DBSession openSessionWithBatch() throws Exception;
}
