/*
 * Lets a transaction gather pending changes and then discard them.
 */
package com.fr.config.dao.remote;

import com.fr.config.entity.Base;
import com.fr.transaction.CollectedResult;

public interface Operator<T extends Base> {
	CollectedResult<T> collect();

	void recover();
}
