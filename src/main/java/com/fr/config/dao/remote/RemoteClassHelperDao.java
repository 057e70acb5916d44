/*
 * Exposes ClassHelper configuration through a ClassHelperDao by passing each call to a
 * ConfigAccessor whose getType returns ClassHelper.class, which the fetcher uses to load each
 * namespace. The constructor registers that accessor with the transactor so its edits join commits
 * and rollbacks, and the inherited clean removes it again. Ids passed in must contain a '.' so a
 * namespace can be resolved.
 */
package com.fr.config.dao.remote;

import com.fr.config.dao.ClassHelperDao;
import com.fr.config.entity.ClassHelper;
import com.fr.transaction.TransactorFactory;

import java.util.List;

public class RemoteClassHelperDao extends DataHolder<ClassHelper> implements ClassHelperDao {

	public RemoteClassHelperDao() {
		data = new ConfigAccessor<ClassHelper>() {
			@Override
			public Class<ClassHelper> getType() {
				return ClassHelper.class;
			};
		};
		TransactorFactory.getTransactor().add(data);
	}

	@Override
	public ClassHelper select(String id) {
		return data.select(id);
	}

	@Override
	public boolean saveOrUpdate(ClassHelper classHelper) {
		return data.saveOrUpdate(classHelper);
	}

	@Override
	public boolean deletePrefix(String prefix) {
		return data.deletePrefix(prefix);
	}

	@Override
	public boolean delete(String id) {
		return data.delete(id);
	}

	@Override
	public List<ClassHelper> find(String prefix) {
		return data.find(prefix);
	}
}
