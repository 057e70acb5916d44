/*
 * Holds the single process-wide DialectProvider and routes every dialect lookup to it. A static
 * initializer tries to load a provider through reflection at class load, and
 * registerDialectProvider can set or replace it afterwards. Each public lookup calls checkProvider
 * first, so all of them throw a RuntimeException while no provider is set.
 */
package com.fr.data.core.db.dialect;

import com.fr.general.GeneralUtils;
import com.fr.log.FineLoggerFactory;

import java.lang.reflect.Method;
import java.sql.Connection;

/**
 * 根据数据库连接获取对应数据库方言的工厂类.
 */
public class DialectFactory {
	private static DialectProvider provider = null;

	static {
		//如果存在的话 就注册候选的方言提供者
		String className = "com.fr.data.core.db.dialect.DialectProviderImpl";

		Method method = null;
		try {
			// getInstance is invoked with a null target, so it must be a static method with no
			// parameters that returns a DialectProvider.
			method = Class.forName(className).getDeclaredMethod("getInstance");
			registerDialectProvider((DialectProvider) method.invoke(null));
		} catch (Throwable e) {
			// Catching Throwable keeps a missing class or a failing getInstance from breaking
			// class initialization; in that case provider stays null until someone registers one.
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}
		
	}

	/**
	 * 使用指定class创建Dialect
	 */
	public static Dialect getDialectByClass(Class<? extends Dialect> clazz) {
		checkProvider();
		return provider.getDialectByClass(clazz);
	}

	public static Dialect generateDialect(Class<? extends Dialect> clazz) {
		return DialectFactory.getDialectByClass(clazz);
	}

	/**
	 * 使用指定className创建Dialect
	 */
	public static Dialect getDialectByClassName(String clazzName) {
		checkProvider();
		try {
			// Any failure while loading the named class or building its dialect falls back to the
			// provider's default dialect; a missing provider still throws, because checkProvider
			// runs before the try.
			return getDialectByClass((Class<? extends Dialect>) GeneralUtils.classForName(clazzName));
        } catch (Throwable e) {
			//读取或者加载类错误 就默认
			return provider.getDefaultDialect();
		}
	}
	
	private static void checkProvider() {
		if (provider ==null){
			throw new RuntimeException("Dialect not Found!!! Please Use \"DialectFactory\" register a DialectProvider");
		}
	}

	/**
	 * 注册一个方言提供者
	 */
	public static void registerDialectProvider(DialectProvider dialectProvider) {
		// A null argument is ignored and keeps the current provider, while a non-null one replaces
		// it for every later lookup.
		if (dialectProvider != null){
			provider = dialectProvider;
			FineLoggerFactory.getLogger().info("DialectProvider:" + dialectProvider.getClass().getName() + " registered");
		}

	}
	
	/**
	 * 得到默认的数据库方言
	 * @return  默认的数据库方言
	 */
	public static Dialect getDefaultDialect(){
		checkProvider();
		return provider.getDefaultDialect();
	}
	
	/**
	 * 根据连接生成数据库方言 
	 * @param conn 数据库连接
	 * @return 返回根据连接生成的数据库方言
	 */
	public static Dialect generateDialect(Connection conn){
		checkProvider();
		return provider.generateDialect(conn);
	}

	/**
	 * 根据数据库方言名生成数据库方言
	 * @param name 方言名
	 * @return 数据库方言
	 */
	public static Dialect getDialectByName(String name) {
		checkProvider();
		return provider.getDialectByName(name);
	}


	/**
	 *  读取设置好的驱动的类,获取方言 如果 不存在该驱动对应的方言
	 *
	 * @param driver
	 *            driver为驱动 paramater
	 *
	 * @return 数据库方言
	 */
	public static Dialect try2GenerateDialectByDriver(String driver) {
		checkProvider();
		return provider.try2GenerateDialectByDriver(driver);

	}

	/**
	 * 根据数据库连接生成数据库方言，方言名为优先选择的数据库方言
	 * @param conn 数据库连接
	 * @param name 方言名
	 * @return 返回根据连接生成的数据库方言
	 */
	public static Dialect generateDialect(Connection conn,String name){
		checkProvider();
		return provider.generateDialect(conn,name);
	}
}
