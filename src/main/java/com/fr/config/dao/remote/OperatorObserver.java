/*
 * Drives commit and rollback across registered operators. fireCommit collects each operator's
 * non-null result and commits them all together through the work context's CommitHelper, or a
 * ServerCommit if none. On success it calls recover on every operator; on failure it throws and
 * leaves their edits in place. fireRollback only recovers, and the deprecated methods forward to
 * add and remove.
 */
package com.fr.config.dao.remote;

import com.fr.config.dao.CommitHelper;
import com.fr.config.entity.Base;
import com.fr.config.server.ServerCommit;
import com.fr.transaction.CollectedResult;
import com.fr.transaction.TransactionObserver;
import com.fr.workspace.WorkContext;

import java.util.LinkedList;
import java.util.List;

/**
 * Remote configuration observer
 * 
 */
public class OperatorObserver implements TransactionObserver<Operator<? extends Base>> {

	/**
	 * Registration order decides the order of collect and recover calls; the list is not
	 * synchronized.
	 */
	private List<Operator<? extends Base>> observers = new LinkedList<Operator<? extends Base>>();

	@Deprecated
	public void addObserver(Operator<? extends Base> observer) {
		add(observer);
	}

	@Deprecated
	public void removeObserver(Operator<? extends Base> observer) {
		remove(observer);
	}

	@Override
	public void add(Operator<? extends Base> observer) {
		observers.add(observer);
	}

	@Override
	public void remove(Operator<? extends Base> observer) {
		observers.remove(observer);
	}

	@Override
	public void fireCommit() {
		List<CollectedResult<? extends Base>> results = new LinkedList<CollectedResult<? extends Base>>();
		// An exception from any collect, such as a conflict, stops the commit before the helper is
		// called.
		for (Operator<? extends Base> observer : observers) {
			CollectedResult<? extends Base> result = observer.collect();
			if (result != null) {
				results.add(result);
			}
		}
		CommitHelper helper;
		try {
			helper = WorkContext.getCurrent().get(CommitHelper.class);
			if (helper == null) {
				helper = new ServerCommit();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Recover runs only after a successful commit, so cached edited namespaces reload the
		// committed state.
		if (helper.commit(results)) {
			for (Operator<? extends Base> observer : observers) {
				observer.recover();
			}
		} else {
			throw new RuntimeException("edit config error");
		}
	}

	public void fireRollback() {
		for (Operator<? extends Base> observer : observers) {
			observer.recover();
		}
	}

	@Override
	public void clear() {
		observers.clear();
	}
}
