/*
 * Owns the current Hibernate SessionFactory, wrapped in a SessionFactoryItem that counts the
 * DBSessionImpl instances opened on it. createNewSessionFactory builds a replacement and swaps it
 * in. An old factory that still has open sessions is left running, and the last of those sessions
 * closes it in closeSession. openSession takes the current item once, so each session stays tied
 * to the factory it was opened on. The lock flag only affects new sessions, never ones already
 * open.
 */
package com.fr.stable.db.session;

import com.fr.stable.db.cache.RegionFactoryProvider;
import com.fr.stable.db.extra.DBCreationHook;
import com.fr.stable.db.extra.interceptor.DBInterceptor;
import com.fr.stable.db.extra.interceptor.impl.EmptyDBInterceptor;
import com.fr.stable.db.option.DBCreationOption;
import com.fr.third.javax.persistence.SharedCacheMode;
import com.fr.third.org.hibernate.Criteria;
import com.fr.third.org.hibernate.Query;
import com.fr.third.org.hibernate.Session;
import com.fr.third.org.hibernate.SessionFactory;
import com.fr.third.org.hibernate.boot.registry.BootstrapServiceRegistryBuilder;
import com.fr.third.org.hibernate.cfg.Configuration;
import com.fr.third.org.hibernate.engine.jdbc.batch.internal.BatchBuilderMXBean;
import com.fr.third.org.hibernate.engine.jdbc.batch.spi.BatchBuilder;
import com.fr.third.org.hibernate.engine.spi.SessionImplementor;
import com.fr.third.org.hibernate.jdbc.Work;
import com.fr.third.org.hibernate.resource.jdbc.spi.JdbcSessionOwner;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * SessionFactory 管理类，负责 SessionFactory 的建立，以及重新建立时关闭原有的session工厂
 */
public class SessionManager {
	
	// 保存当前的有效数据连接
	private volatile SessionFactoryItem sessionFactoryItem = null;
	
	private volatile boolean isLocked = false;
	
	/**
	 * This is a power of two, so FLUSH_GAP works as a bit mask: doFlush's test (times & 32767) ==
	 * 0 holds on persist counts 32768, 65536 and so on.
	 */
	private static final int BATCH_SIZE = 32768;
	private static final int FLUSH_GAP = BATCH_SIZE - 1;
	
	/**
	 * 建立新的SessionFactory,并且作为当前数据长连接
	 *
	 * @param properties   数据库连接属性
	 * @param entityClasses 实体类集合
	 * @param classLoaders classloader 集合
	 */
	public void createNewSessionFactory(Properties properties, Set<Class> entityClasses, Set<ClassLoader> classLoaders,
	                                      List<DBCreationHook> hooks) {
		synchronized (this) {
			DBCreationOption creationOption = new DBCreationOption();
			// The provider is read as a raw object under this key, so the caller must have put a
			// RegionFactoryProvider instance there, or nothing.
			creationOption.setRegionFactoryProvider((RegionFactoryProvider) properties.get("hibernate.cache.region.factory_class"));
			
			SessionFactory sessionFactory = createSessionFactory(properties, entityClasses, classLoaders, creationOption, hooks);
			
			// The new item is published before the old one is examined. If sessions still count
			// against the old factory, it stays open for them.
			SessionFactoryItem oldSessionFactoryItem = sessionFactoryItem;
			sessionFactoryItem = new SessionFactoryItem(sessionFactory, creationOption);
			if (oldSessionFactoryItem != null) {
				if (oldSessionFactoryItem.getSessionCount() == 0) {
					oldSessionFactoryItem.getSessionFactory().close();
				}
			}
		}
	}
	
	/**
	 * 关闭所有连接
	 */
	public void close() {
		synchronized (this) {
			if (sessionFactoryItem != null) {
				sessionFactoryItem.getSessionFactory().close();
				sessionFactoryItem = null;
			}
		}
	}
	
	/**
	 * 打开session
	 *
	 * @param forceOpen 为true时即使数据库已锁定也打开
	 * @param useBatch  批量使用，若使用批量，则将Session相关设置进行批量初始化
	 * @return 已经打开的数据库session
	 * @throws IllegalAccessException 不能打开时，报非法访问异常
	 */
	public DBSession openSession(boolean forceOpen, boolean useBatch) throws Exception {
		if (isLocked && !forceOpen) {
			throw new IllegalAccessException("Database is locked");
		}
		
		// Reading the volatile field once keeps the null check and the new session on the same
		// item, even if a new factory is swapped in concurrently.
		SessionFactoryItem factoryItem = sessionFactoryItem;
		if (factoryItem == null) {
			throw new IllegalAccessException("No valid SessionFactory");
		}
		
		DBSessionImpl session = new DBSessionImpl(factoryItem);
		session.init(useBatch);
		return session;
	}
	
	public int getActiveSessionCount() {
		int count = 0;
		
		SessionFactoryItem factoryItem = sessionFactoryItem;
		if (factoryItem != null) {
			count = factoryItem.getSessionCount();
		}
		
		return count;
	}
	
	public synchronized Set<String> getActiveSessionCreateStackTrace() {
		Set<String> strSet = new HashSet<String>();
		if (sessionFactoryItem != null) {
			strSet = sessionFactoryItem.getSessionStackTrace();
		}
		return strSet;
	}
	
	/**
	 * 锁定
	 * 设置数据库暂时无法使用状态
	 */
	public void lock() {
		isLocked = true;
	}
	
	/**
	 * 解锁
	 * 设置数据库可以访问状态
	 */
	public void unlock() {
		isLocked = false;
	}
	
	public boolean isLocked() {
		return isLocked;
	}
	
	public void recycleCacheMemory() {
		RegionFactoryProvider regionFactoryProvider = sessionFactoryItem.getCreationOption().getRegionFactoryProvider();
		if (regionFactoryProvider != null) {
			regionFactoryProvider.recycleMemory();
		}
	}
	
	private SessionFactory createSessionFactory(Properties properties, Set<Class> entityClasses, Set<ClassLoader> classLoaders, DBCreationOption creationOption,
												List<DBCreationHook> hooks) {
		// Registering each given class loader lets Hibernate resolve entity and service classes
		// loaded by any of them.
		BootstrapServiceRegistryBuilder serviceRegistryBuilder = new BootstrapServiceRegistryBuilder();
		for (ClassLoader classLoader : classLoaders) {
			serviceRegistryBuilder.applyClassLoader(classLoader);
		}
		
		Configuration configuration = new Configuration(serviceRegistryBuilder.build()).addProperties(properties);
		// SharedCacheMode.ALL makes every entity eligible for the second-level cache, whatever its
		// own annotations say.
		configuration.setSharedCacheMode(SharedCacheMode.ALL);
		for (Class clazz : entityClasses) {
			configuration.addAnnotatedClass(clazz);
		}
		
		// Hooks run in list order after the entities are added, and each may change the
		// configuration or set an interceptor on the creation option.
		for (DBCreationHook hook : hooks) {
			hook.onCreateSessionFactory(creationOption, configuration);
		}
		
		// Only an interceptor supplied by a hook is registered with Hibernate. Otherwise
		// EmptyDBInterceptor is stored on the option alone, so DBSessionImpl always has a non-null
		// interceptor to pass criteria and queries through.
		if (creationOption.getInterceptor() == null) {
			creationOption.setInterceptor(EmptyDBInterceptor.INSTANCE);
		} else {
			configuration.setInterceptor(creationOption.getInterceptor());
		}
		
		return configuration.buildSessionFactory();
	}
	
	private class DBSessionImpl implements DBSession {
		
		private SessionFactoryItem item;
		private Session session;
		private int times;
		private DBInterceptor interceptor;
		
		private DBSessionImpl(SessionFactoryItem item) {
			this.item = item;
			item.increaseSessionCount(this);
		}
		
		private void init(boolean useBatch) {
			session = item.getSessionFactory().openSession();
			// The batch size is set on the BatchBuilder service taken from the factory's service
			// registry, not on this session alone.
			if (useBatch && session instanceof JdbcSessionOwner) {
				((BatchBuilderMXBean) ((SessionImplementor) session).getFactory().getServiceRegistry().getService(BatchBuilder.class)).setJdbcBatchSize(BATCH_SIZE);
			}
			
			interceptor = item.getCreationOption().getInterceptor();
		}
		
		@Override
		public void beginTransaction() {
			session.getTransaction().begin();
		}
		
		@Override
		public void commitTransaction() {
			session.getTransaction().commit();
		}
		
		@Override
		public void rollbackTransaction() {
			session.getTransaction().rollback();
		}
		
		@Override
		public void persist(Object object) throws Exception {
			session.persist(object);
			times++;
			doFlush();
		}
		
		private void doFlush() {
			// Persist counts 1 to 32767 skip this branch. At 32768 the session is flushed and
			// cleared, which limits how many entities it holds during large inserts.
			if ((times & FLUSH_GAP) == 0) {
				session.flush();
				session.clear();
			}
		}
		
		@Override
		public void delete(Object object) throws Exception {
			session.delete(object);
			// delete and merge flush and clear straight away, so their changes reach the database
			// and the session holds no entities afterwards.
			session.flush();
			session.clear();
		}
		
		@Override
		public Criteria createHibernateCriteria(Class clazz) throws Exception {
			return interceptor.onCreateCriteria(session.createCriteria(clazz));
		}
		
		@Override
		public Query createHibernateQuery(String hql) throws Exception {
			// Every HQL query passes through the interceptor and is marked cacheable, so
			// Hibernate's query cache applies whenever it is configured.
			return interceptor.onCreateQuery(session.createQuery(hql)).setCacheable(true);
		}
		
		@Override
		public <T> T findOneById(Class<T> clazz, Serializable id) throws Exception {
			return session.byId(clazz).load(id);
		}
		
		@Override
		public Object merge(Object object) throws Exception {
			Object updatedObject = session.merge(object);
			session.flush();
			session.clear();
			return updatedObject;
		}
		
		@Override
		public boolean isOpen() {
			return session.isOpen();
		}
		
		@Override
		public void closeSession() {
			session.close();
			// The factory is closed here only when this was its last session and it is no longer
			// the current one. The current factory is closed by close(), or by a later swap once
			// no sessions remain.
			if (item.decreaseSessionCount(this) <= 0
					&& item != sessionFactoryItem) {
				item.getSessionFactory().close();
			}
		}
		
		@Override
		public void doWork(Work work) {
			session.doWork(work);
		}
		
		@Override
		public void clear() {
			session.clear();
		}
		
		@Override
		public void flush() {
			session.flush();
		}
	}
}
