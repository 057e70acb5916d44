/*
 * Default callback that always passes the pre-commit check and ignores commit and rollback.
 */
package com.fr.transaction;

public class CallBackAdaptor implements WorkerCallBack {

	@Override
	public boolean beforeCommit() {
		return true;
	}

	@Override
	public void afterCommit() {
	}

	@Override
	public void afterRollback() {
	}

}
