/*
 * Holds database setup (entity classes with their class loaders, creation hooks, properties and an
 * optional cache-region provider) and hands it to a SessionManager that builds the session
 * factory. Because init and reload each build from the state at that moment, entity classes, hooks
 * and the cache provider must be registered before them. init runs once until destroy, and reload
 * rebuilds with the properties kept from init. The session-opening methods throw
 * IllegalAccessException while not initialised.
 */
package com.fr.stable.db;

import com.fr.stable.db.cache.DBCacheRegionProvider;
import com.fr.stable.db.extra.DBCreationHook;
import com.fr.stable.db.extra.interceptor.InterceptorCreationHook;
import com.fr.stable.db.option.DBOption;
import com.fr.stable.db.session.DBSession;
import com.fr.stable.db.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DBContext implements DBProvider, DBConfiguration {

	private List<DBCreationHook> creationHooks = new ArrayList<DBCreationHook>();
	/**
	 * Volatile so that unsynchronized readers such as isRunning and the openSession methods see
	 * changes made under the lock.
	 */
	private volatile boolean inited = false;
	private Properties properties = null;
	private Map<Class, ClassLoader> entityClassLoaderMap = new HashMap<Class, ClassLoader>();
	private SessionManager sessionManager = new SessionManager();
	private DBCacheRegionProvider cacheRegionProvider = null;

	private DBContext() {
	}

	public static DBContext create() {
		DBContext context = new DBContext();
		// Every context starts with an InterceptorCreationHook already in its hook list.
		context.registerCreationHook(new InterceptorCreationHook());
		return context;
	}

	/**
	 * 初始化
	 * @param option DB选项
	 * @throws Exception
	 */
	public void init(DBOption option) throws Exception {
		synchronized (this) {
			if (inited) {
				return;
			}
			// Stored before the factory is built, because attachAdditionalProps reads them back
			// through getDBProperties.
			this.properties = option.getProperties();
			sessionManager.createNewSessionFactory(attachAdditionalProps(), entityClassLoaderMap.keySet(), getClassLoaders(), creationHooks);
			this.inited = true;
		}
	}

	/**
	 * 热加载
	 * 要加载的DBOption和之前的保持一致
	 * @throws Exception
	 */
	public void reload() throws Exception {
		synchronized (this) {
			if (inited == false) {
				return;
			}
			// Does nothing until init has run; otherwise rebuilds from the stored properties and
			// the current entity classes and hooks.
			sessionManager.createNewSessionFactory(attachAdditionalProps(), entityClassLoaderMap.keySet(), getClassLoaders(), creationHooks);
		}
	}

	public void destroy() {
		synchronized (this) {
			if (inited == false) {
				return;
			}
			sessionManager.close();
			// Clearing the flag lets a later init run again with a new option.
			this.inited = false;
		}
	}

	public boolean isRunning() {
		return inited;
	}

	public DBSession openSessionForce() throws Exception {
		if (inited == false) {
			throw new IllegalAccessException("Database is not initialized");
		}

		// Differs from openSession only in passing true as the first flag; openSessionWithBatch
		// instead passes true as the second.
		return sessionManager.openSession(true, false);
	}

	public int getActiveSessionCount() {
		return sessionManager.getActiveSessionCount();
	}

	public Set<String> getActiveSessionCreateStackTrace() {
		return sessionManager.getActiveSessionCreateStackTrace();
	}

	public void lock() {
		sessionManager.lock();
	}

	public void unlock() {
		sessionManager.unlock();
	}

	public boolean isLocked() {
		return sessionManager.isLocked();
	}

	@Override
	public void addEntityClass(Class c) {
		// Keyed by class, so adding a class twice keeps one entry; the loader is recorded so the
		// factory receives the loaders of all registered classes.
		entityClassLoaderMap.put(c, c.getClassLoader());
	}

	@Override
	public void removeEntityClass(Class c) {
		entityClassLoaderMap.remove(c);
	}

	@Override
	public Set<Class> getEntityClasses() {
		// Returns the map's live key-set view, not a copy, so a removal through it removes that
		// entity class.
		return entityClassLoaderMap.keySet();
	}

	@Override
	public DBSession openSession() throws Exception {
		if (inited == false) {
			throw new IllegalAccessException("Database is not initialized");
		}

		return sessionManager.openSession(false, false);
	}

	@Override
	public DBSession openSessionWithBatch() throws Exception {
		if (inited == false) {
			throw new IllegalAccessException("Database is not initialized");
		}

		return sessionManager.openSession(false, true);
	}

	@Override
	public Properties getDBProperties() {
		// Cloned so that callers, and attachAdditionalProps, can add entries without altering the
		// stored properties.
		return properties == null ? null : (Properties)properties.clone();
	}
	
	public void recycleCacheMemory(){
		sessionManager.recycleCacheMemory();
	}

	public void registerCreationHook(DBCreationHook hook) {
		creationHooks.add(hook);
	}

	public void unregisterCreationHook(DBCreationHook hook) {
		creationHooks.remove(hook);
	}

	public void setCacheRegionProvider(DBCacheRegionProvider cacheRegionProvider) {
		this.cacheRegionProvider = cacheRegionProvider;
	}

	private Set<ClassLoader> getClassLoaders() {
		// The HashSet collapses duplicates when several entity classes share one loader.
		return new HashSet<ClassLoader>(entityClassLoaderMap.values());
	}

	private Properties attachAdditionalProps() {
		// Works on a clone, so the second-level cache settings added below never enter the stored
		// properties and are reapplied on each build.
		Properties p = getDBProperties();
		if (cacheRegionProvider != null) {
			//sets up 2 Level Cache
			p.put("hibernate.cache.region.factory_class", cacheRegionProvider.getRegionFactory());
			p.put("hibernate.cache.use_second_level_cache", true);
			p.put("hibernate.cache.use_query_cache", true);
		}
		return p;
	}

}
