package com.fr.store;

import com.fr.serialization.Serializer;
import com.fr.stable.fun.mark.Immutable;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Key-value store organised by table name. Each key maps to one row. Overloads differ by the
 * serializer, converter and time-to-live they take. Keys can also carry aliases for grouped
 * lookup.
 */
public interface Store extends Immutable {

    /**
     * Marker name for this interface.
     */
    String MARK_STRING = "Store";

    /**
     * Level constant for this interface.
     */
    int CURRENT_LEVEL = 1;

    /**
     * 向表中存储对应的key和values,实际上对应的是一行,需要序列化和反序列化这些对象
     *
     * @param table      表名
     * @param key        基本类型，唯一标识对应的values
     * @param values     需要存储的对象
     * @param serializer 序列化器
     * @throws Exception 由具体实现抛出，一般为IOException
     */
    void save(String table, String key, Object values, Serializer serializer) throws Exception;

    /**
     * 向表中存储对应的key和values,实际上对应的是一行,需要序列化和反序列化这些对象
     *
     * @param table      表名
     * @param key        基本类型，唯一标识对应的values
     * @param values     需要存储的对象
     * @param serializer 序列化器
     * @param ttl        设置存在时间
     * @throws Exception 由具体实现抛出，一般为IOException
     */
    void save(String table, String key, Object values, Serializer serializer, long ttl) throws Exception;

    /**
     * 向表中存储对应的key和values,实际上对应的是一行,需要序列化和反序列化这些对象
     *
     * @param table  表名
     * @param key    基本类型，唯一标识对应的values
     * @param values 需要存储的对象
     * @param ttl    设置存在时间
     * @throws Exception 由具体实现抛出，一般为IOException
     */
    void save(String table, String key, Object values, long ttl) throws Exception;

    /**
     * 向表中存储对应的key和values,实际上对应的是一行,需要序列化和反序列化这些对象
     *
     * @param table  表名
     * @param key    基本类型，唯一标识对应的values
     * @param values 需要存储的对象
     * @throws Exception 由具体实现抛出，一般为IOException
     */
    void save(String table, String key, Object values) throws Exception;

    /**
     * 从表中删除对应key的value
     *
     * @param table 表名
     * @param key   基本类型，唯一标识
     */
    void delete(String table, String key);

    /**
     * 删除某个key的别名
     *
     * @param table 表名
     * @param key   基本类型，唯一标识
     */
    void deleteAlias(String table, String key);

    /**
     * 向表中存储对应的key和values,实际上对应的是一行,需要序列化和反序列化这些对象
     *
     * @param table     表名
     * @param key       基本类型，唯一标识对应的values
     * @param values    需要存储的对象
     * @param converter 转化器
     * @throws Exception 由具体实现抛出，一般为IOException
     */
    void save(String table, String key, Object values, Converter converter) throws Exception;

    /**
     * 向表中存储对应的key和values,实际上对应的是一行,需要序列化和反序列化这些对象
     *
     * @param table     表名
     * @param key       基本类型，唯一标识对应的values
     * @param values    需要存储的对象
     * @param converter 转化器
     * @param ttl       设置存在时间
     * @throws Exception 由具体实现抛出，一般为IOException
     */
    void save(String table, String key, Object values, Converter converter, long ttl) throws Exception;

    /**
     * 通过key获取它的别名
     *
     * @param table     表名
     * @param key 基本类型，唯一标识
     */
    List<Object> getAlias(String table, String key) throws Exception;

    /**
     * 通过key获取value，实际上对应的是一行,需要反序列化
     *
     * @param table 表名
     * @param key   基本类型，唯一标识
     * @return 反序列化的对象
     * @throws Exception 由具体实现抛出，一般为IOException
     */
    Object get(String table, String key) throws Exception;

    /**
     * 通过key获取value，实际上对应的是一行,需要反序列化
     *
     * @param table      表名
     * @param key        基本类型，唯一标识
     * @param serializer 序列化器
     * @return 反序列化的对象
     * @throws Exception 由具体实现抛出，一般为IOException
     */
    Object get(String table, String key, Serializer serializer) throws Exception;

    /**
     * 对于相同前缀形成的别名作为key，这样可以找到关联的值对应的key
     *
     * @param table 表名
     * @param alias alias
     * @return values
     * @throws Exception 由具体实现抛出，一般为IOException
     */
    Set<String> groupOfSameAlias(String table, String alias) throws Exception;


    /**
     * values起的别名值，通过它可以定位两个以上的别名值
     *
     * @param table 表名
     * @param key   key
     * @return values
     * @throws Exception 由具体实现抛出，一般为IOException
     */
    Set<String> aliasesOfKey(String table, String key) throws Exception;

    /**
     * 清除表里面所有的数据
     *
     * @param table 表名
     */
    void clear(String table);

    /**
     * 获取表里面所有的数据
     *
     * @param table 表名
     * @return 表里面所有的数据
     */
    Map<String, Object> getAllTableEntries(String table);

    /**
     * 获取表里面所有的key
     *
     * @param table 表名
     * @return 表里面所有的key
     */
    Set<String> getAllTableKeys(String table);

    /**
     * 重启Store
     */
    void restart();

    /**
     * 刷新
     */
    void refresh();
}
