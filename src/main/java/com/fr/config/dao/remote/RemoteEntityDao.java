/*
 * Exposes Entity configuration through EntityDao by forwarding each call to a ConfigAccessor typed
 * to Entity.class. Creating the DAO registers the accessor with the transactor, so saves and
 * deletes take part in commit and rollback until clean removes it. Ids without a '.' fail in the
 * accessor.
 */
package com.fr.config.dao.remote;

import com.fr.config.dao.EntityDao;
import com.fr.config.entity.Entity;
import com.fr.transaction.TransactorFactory;

import java.util.List;

public class RemoteEntityDao extends DataHolder<Entity> implements EntityDao {

	public RemoteEntityDao() {
		data = new ConfigAccessor<Entity>() {
			public Class<Entity> getType() {
				return Entity.class;
			};
		};
		TransactorFactory.getTransactor().add(data);
	}

	@Override
	public boolean saveOrUpdate(Entity config) {
		return data.saveOrUpdate(config);
	}

	@Override
	public Entity select(String id) {
		return data.select(id);
	}

	@Override
	public List<Entity> find(String prefix) {
		return data.find(prefix);
	}

	@Override
	public boolean delete(String id) {
		return data.delete(id);
	}

	@Override
	public boolean deletePrefix(String prefix) {
		return data.deletePrefix(prefix);
	}
}
