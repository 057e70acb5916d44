package com.fr.data.dao;

import com.fr.data.dao.page.Page;
import com.fr.data.dao.page.PageConfiguration;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据访问对象的获取、操纵会话
 */
public interface DataAccessObjectSession {

    /**
     * 开启事务
     */
    void beginTransaction() throws Exception;

    /**
     * 提交事务
     */
    void commit() throws Exception;

    /**
     * 回滚事务
     */
    void rollback() throws Exception;

    /**
     * 结束事务, 释放事务使用的连接
     */
    void closeTransaction();

    /**
     * 插入对象, 不取回主键
     */
    void insert(Object obj) throws DAOException;

    /**
     * 保存对象
     *
     * @return 新对象的主键
     */
    long save(Object obj) throws DAOException;

    /**
     * 按对象已有的主键保存对象
     *
     * @return 对象的主键
     */
    long transfer(Object obj) throws DAOException;

    /**
     * 对象已存在则更新, 否则保存
     */
    boolean saveOrUpdate(Object obj) throws DAOException;

    /**
     * 更新对象
     */
    boolean update(Object obj) throws DAOException;

    /**
     * 更新关系表中的一条关系
     */
    boolean updateRelation(Class from, RelationFCMapper mapper, long id, Map<Class, Object> objMap) throws DAOException;

    /**
     * 按主键更新指定字段
     */
    boolean update(Class objClass, long id, Map<String, Object> fVMap) throws DAOException;

    /**
     * 更新类对应表中所有记录的指定字段
     */
    boolean update(Class objClass, Map<String, Object> fVMap) throws DAOException;

    /**
     * 按主键载入对象
     */
    Object load(Class objClass, long id) throws DAOException;

    /**
     * 按多个字段条件查询并排序
     */
    <T> List<T> listByFieldsAndSort(Class<T> objClass, String[] fields, Object[] values,
                                    int[] operators, String sortColumn, boolean asc) throws DAOException;

    /**
     * 列出某字段的所有值
     */
    List<Object> listFieldValue(Class objClass, String fieldName) throws Exception;

    /**
     * 按字段值查询
     */
    <T> List<T> listByFieldValue(Class<T> objClass, String fieldName, Object fieldValue) throws DAOException;

    /**
     * 按字段值与比较方式查询
     */
    <T> List<T> listByFieldValue(Class<T> objClass, String fieldName, Object fieldValue, int operator) throws DAOException;

    /**
     * 按字段名与值的Map查询
     */
    <T> List<T> listByFieldValues(Class<T> objClass, Map<String, Object> fVMap) throws DAOException;

    /**
     * 按字段名与值的Map查询主键
     */
    List<Object> listByFieldValues4MVFilter(Class objClass, Map<String, Object> fVMap) throws DAOException;

    /**
     * 列出类对应的所有对象
     */
    <T> List<T> list(Class<? extends T> objClass) throws DAOException;

    /**
     * 分页列出对象
     */
    <T> Page<T> list(Class<? extends T> objClass, PageConfiguration config);

    /**
     * 按排序分页列出对象
     */
    <T> Page<T> list(Class<? extends T> objClass, SortInfo sortInfo, PageConfiguration config);

    /**
     * 按排序列出对象
     */
    <T> List<T> list(Class<T> objClass, SortInfo sortInfo) throws DAOException;

    /**
     * 列出与对象有关系的对象或主键
     */
    Set<Object> listSetByRelationField(Class objClass, Object objId, RelationFCMapper mapper, boolean isToObj) throws DAOException;

    /**
     * 添加关系
     */
    void addRelation(Object objId, Class relObjClass, Object relObjId, RelationFCMapper mapper) throws DAOException;

    /**
     * 按条件取得关系
     */
    List<RelationObject> getRelationByMap(Class from, RelationFCMapper mapper, Map fvMap) throws DAOException;

    /**
     * 按主键取得关系
     */
    RelationObject getRelation(Class from, RelationFCMapper mapper, long relationId) throws DAOException;

    /**
     * 是否存在关系
     */
    boolean hasRelation(Object objId, Class relObjClass, Object relObjId, RelationFCMapper mapper) throws DAOException;

    /**
     * 按主键删除关系
     */
    boolean removeRelation(Class from, RelationFCMapper mapper, long relationId) throws DAOException;

    /**
     * 删除关系
     */
    void removeRelation(Object objId, Class relObjClass, Object relObjId, RelationFCMapper mapper) throws DAOException;

    /**
     * 按主键删除对象
     */
    boolean deleteByPrimaryKey(Class objClass, long objId) throws DAOException;

    /**
     * 按字段条件删除对象
     */
    boolean deleteByFields(Class objClass, Map<String, Object> fVMap) throws DAOException;

    /**
     * 删除类对应的所有对象
     */
    void delete(Class objClass) throws DAOException;

    /**
     * 删除对象
     */
    void delete(Object obj) throws DAOException;

    /**
     * 删除对象的所有关系
     */
    void deleteAllRelation(Class from, Object objId, RelationFCMapper mapper) throws DAOException;

    /**
     * 取得对象的主键值
     */
    Long getPrimaryKeyValue(Object obj) throws DAOException;

    /**
     * 把数据库值转换为成员变量值
     */
    Object convertDBValueToFieldValue(Object obj, int javaSqlType);

    /**
     * @return 开启本会话的管理者
     */
    DataAccessObjectOperator getManager();

    /**
     * 开关外键检查
     */
    void setForeignKeyChecks(int value);

    /**
     * 按字段条件更新对象
     */
    boolean updateByFields(Object obj, Map<String, Object> fVMap);

    /**
     * 按字段条件查到则更新, 否则保存
     */
    boolean saveOrUpdateByFields(Object obj, Map<String, Object> fVMap);
}
