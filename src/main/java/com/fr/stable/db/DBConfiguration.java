package com.fr.stable.db;

import java.util.Properties;
import java.util.Set;

/**
 * Entity classes registered here take effect only when the session factory is next built.
 */
public interface DBConfiguration {

	/**
	 * 添加实体类的类型
	 * @param entityClass 实体类
	 */
	void addEntityClass(Class entityClass);

	/**
	 * 移除实体类的类型
	 * @param entityClass 实体类
	 */
	void removeEntityClass(Class entityClass);

	/**
	 * 获取所有实体类的类型
	 * @return 列表
	 */
	Set<Class> getEntityClasses();

	/**
	 * 获取所有的DB属性
	 * @return 所有DB属性
	 */
	Properties getDBProperties();
	
}
