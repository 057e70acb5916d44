/*
 * Gives subclasses a ConfigAccessor slot; clean unregisters it from the transactor and then clears
 * it, doing nothing while unset.
 */
package com.fr.config.dao.remote;

import com.fr.config.entity.Base;
import com.fr.store.CleanCapable;
import com.fr.transaction.TransactorFactory;

public class DataHolder<T extends Base> implements CleanCapable {

	protected ConfigAccessor<T> data;

	@Override
	public void clean() {
		if (data != null) {
			TransactorFactory.getTransactor().remove(data);
			data.clean();
		}
	}
}
