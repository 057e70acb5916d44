package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

/**
 * 操作结果管理者
 * 
 */
public interface AlternateResultProvider<K, V> extends Mutable {
	/**
	 * Mark string and API level for plugin registration.
	 */
	public final static String MARK_STRING = "AlternateResultProvider";
	public final static int CURRENT_LEVEL = 1;


	/**
	 * Decides whether this provider handles results for the given superclass/subclass pair.
	 */
	boolean accept(Class<?> superclass, Class<?> subclass);

	/**
	 * @param key 查询索引
	 * @return 查询到的结果
	 */
	public V get(K key);

	/**
	 * 放入结果对象
	 * @param key key
	 * @param value value
	 */
	public void put(K key, V value);

	/**
	 * 删除结果
	 * @param key 移除索引
	 */
	public void remove(K key);

	/**
	 * 根据条件删除
	 * @param filter
	 */
	public <E> void removeBy(E filter);
}
