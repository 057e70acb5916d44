package com.fr.stable.db.session;

import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataColumn;
import com.fr.stable.query.data.DataList;

import java.util.List;

/**
 * 这个类可供子插件使用访问hibernate，且此类不受事务控制。只有主程序可以控制事务
 *
 */
public interface DAOSession {
	
	/**
	 * 保存一个存在的对象到数据库中（帮其创建一个映射项）
	 *
	 * @param object 要持久化的对象
	 * @throws Exception
	 */
	void persist(Object object) throws Exception;
	
	/**
	 * 删除数据库中查询条件符合要求的记录
	 *
	 * @param queryCondition 需要删除的对象的查询条件
	 * @param clazz          需要删除的对象的类型（一定是数据库可以识别的对象）
	 * @param <T>
	 * @throws Exception
	 */
	<T> void remove(QueryCondition queryCondition, Class<T> clazz) throws Exception;
	
	/**
	 * 查询数据库中查询条件符合的所有记录
	 *
	 * @param queryCondition 查询的记录要求符合的条件
	 * @param clazz          要查询的数据类型
	 * @return 记录list
	 * @throws Exception
	 */
	<T> List<T> find(QueryCondition queryCondition, Class<T> clazz) throws Exception;

	/**
	 * 查询数据库中查询条件符合的所有记录的几个字段值
	 *
	 * @param queryCondition 查询的记录要求符合的条件
	 * @param clazz          要查询的数据类型
	 * @param properties     要查询的字段属性
	 * @return 记录list
	 * @throws Exception
	 */
	<T> List<Object> findInProjection(QueryCondition queryCondition, Class<T> clazz, String... properties) throws Exception;

	/**
	 * 查询数据库中查询条件符合的所有记录的几个字段值
	 *
	 * @param queryCondition 查询的记录要求符合的条件
	 * @param clazz          要查询的数据类型
	 * @param columns     要查询的数据列信息
	 * @return 记录list
	 * @throws Exception
	 */
	<T> List<Object> findInProjection(QueryCondition queryCondition, Class<T> clazz, DataColumn ...columns) throws Exception;
	
	/**
	 * 查询数据库中查询条件符合的唯一一条记录
	 *
	 * @param queryCondition 查询的记录要求符合的条件
	 * @param clazz          要查询的数据类型
	 * @return 查到的一条记录
	 * @throws Exception
	 */
	<T> T findOne(QueryCondition queryCondition, Class<T> clazz) throws Exception;
	
	/**
	 * 查询数据库中查询条件符合的所有记录及记录总数
	 *
	 * @param queryCondition 查询的记录要求符合的条件
	 * @param clazz          要查询的数据类型
	 * @return 记录list及相关信息[Datalist]
	 * @throws Exception
	 */
	<T> DataList<T> findWithTotalCount(QueryCondition queryCondition, Class<T> clazz) throws Exception;
	
	/**
	 * 根据id和类型获取对应数据库对象（hibernate可以识别的对象）
	 *
	 * @param id
	 * @param clazz
	 * @return 数据库对象
	 * @throws Exception
	 */
	<T> T getById(String id, Class<T> clazz) throws Exception;
	
	/**
	 * 持久化某对象（数据库中存在的对象）
	 *
	 * @param object
	 */
	<T> void merge(T object) throws Exception;
	
	/**
	 * 查询条件要求符合的记录总数
	 *
	 * @param queryCondition
	 * @return 总数量
	 * @throws Exception
	 */
	<T> long count(QueryCondition queryCondition, Class<T> clazz) throws Exception;
}
