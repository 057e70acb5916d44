/*
 * Exposes XmlEntity configuration through XmlEntityDao by forwarding each call to a ConfigAccessor
 * whose getType returns XmlEntity.class. The constructor adds that accessor to the transactor so
 * saves and deletes are collected at commit and discarded at recover; the inherited clean removes
 * it. Ids must contain a '.' to resolve a namespace.
 */
package com.fr.config.dao.remote;

import com.fr.config.dao.XmlEntityDao;
import com.fr.config.entity.XmlEntity;
import com.fr.transaction.TransactorFactory;

import java.util.List;

public class RemoteXmlEntityDao extends DataHolder<XmlEntity> implements XmlEntityDao {

	public RemoteXmlEntityDao() {
		data = new ConfigAccessor<XmlEntity>() {
			public Class<XmlEntity> getType() {
				return XmlEntity.class;
			};
		};
		TransactorFactory.getTransactor().add(data);
	}

	@Override
	public boolean saveOrUpdate(XmlEntity config) {
		return data.saveOrUpdate(config);
	}

	@Override
	public XmlEntity select(String id) {
		return data.select(id);
	}

	@Override
	public List<XmlEntity> find(String prefix) {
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
