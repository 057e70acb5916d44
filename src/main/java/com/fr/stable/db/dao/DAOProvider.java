/*
 * Pairs an entity type with the DAO class that handles it.
 */
package com.fr.stable.db.dao;

import com.fr.stable.db.entity.BaseEntity;

public interface DAOProvider<T extends BaseEntity> {

    Class<T> getEntityClass();

    Class<? extends BaseDAO<T>> getDAOClass();
}
