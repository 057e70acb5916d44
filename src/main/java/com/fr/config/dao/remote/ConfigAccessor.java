/*
 * Caches configuration entities by namespace and keeps a record of which namespaces were changed
 * locally and not yet committed. The first access to a namespace loads it from the work context's
 * DataFetcher, or from a ServerDataFetcher if the context has none. Every read and write is
 * synchronized on the instance. A remote EDIT event either drops a cached namespace and
 * revalidates its configuration class, or flags a conflict if that namespace has pending local
 * edits. collect hands the edited namespaces to a commit, and recover discards them so the next
 * access reloads them.
 */
package com.fr.config.dao.remote;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.RemoteConfigEvent;
import com.fr.config.dao.DataFetcher;
import com.fr.config.entity.Base;
import com.fr.config.holder.ValidateConfigManger;
import com.fr.config.server.ServerDataFetcher;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.stable.StringUtils;
import com.fr.store.CleanCapable;
import com.fr.transaction.CollectedResult;
import com.fr.workspace.WorkContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ConfigAccessor<T extends Base> implements Operator<T>, CleanCapable {

	/**
	 * Holds the namespaces with uncommitted local changes, each mapped to its configuration class
	 * and conflict flag; recover and clean empty it.
	 */
	private Map<String, ConfigDetail> editingTable = new ConcurrentHashMap<String, ConfigDetail>();

	/**
	 * Maps each namespace to its entities, keyed by full id; a namespace has no entry until
	 * checkData first loads it.
	 */
	private ConcurrentMap<String, Map<String, T>> data = new ConcurrentHashMap<String, Map<String, T>>();

	/**
	 * Ignores namespaces that were never loaded; a loaded namespace with pending edits is only
	 * marked conflicting, so the next collect fails instead of silently overwriting.
	 */
	private Listener<String> listener = new Listener<String>() {
		@Override
		public void on(Event e, String envName) {
			boolean shouldValidate = false;
			synchronized (ConfigAccessor.this) {
				if (data.containsKey(envName)) {
					if (editingTable.containsKey(envName)) {
						ConfigDetail cd = editingTable.get(envName);
						cd.setConflict(true);
					} else {
						data.remove(envName);
						shouldValidate = true;
					}
				}
			}
			// Validation runs after the synchronized block ends, so the accessor's lock is not
			// held while validateConfig works.
			if (shouldValidate) {
				Class<? extends Configuration> cls = ConfigContext.getConfigClass(envName);
				if (cls != null) {
					Set<Class<? extends Configuration>> classes = new HashSet<Class<? extends Configuration>>();
					classes.add(cls);
					ValidateConfigManger.getInstance().validateConfig(classes, new LinkedList<>());
				}
			}
		}
	};

	/**
	 * Package-private; from here on the listener receives RemoteConfigEvent.EDIT until clean stops
	 * it.
	 */
	ConfigAccessor() {
		EventDispatcher.listen(RemoteConfigEvent.EDIT, listener);
	}

	/**
	 * Replaces any entity with the same id; the put happens before recordEditing, which may still
	 * throw IllegalArgumentException if the namespace has no configuration class.
	 */
	public synchronized boolean saveOrUpdate(T base) {
		String namespace = getConfigNameSpace(base.getId());
		checkData(namespace);
		data.get(namespace).put(base.getId(), base);
		recordEditing(namespace);
		return true;
	}

	public synchronized T select(String id) {
		String namespace = getConfigNameSpace(id);
		checkData(namespace);
		return data.get(namespace).get(id);
	}

	/**
	 * For example, prefix "a.b" searches namespace "a" and returns every cached entity whose id
	 * starts with "a.b", in map iteration order.
	 */
	public synchronized List<T> find(String prefix) {
		String namespace = getConfigNameSpace(prefix);
		checkData(namespace);
		Map<String, T> objs = data.get(namespace);
		List<T> list = new ArrayList<T>();
		for (Map.Entry<String, T> entry : objs.entrySet()) {
			String key = entry.getKey();
			if (key.startsWith(prefix)) {
				list.add(entry.getValue());
			}
		}
		return list;
	}

	/**
	 * Marks the namespace edited only when an entity was actually removed; returns true even when
	 * the id was absent.
	 */
	public synchronized boolean delete(String id) {
		String namespace = getConfigNameSpace(id);
		checkData(namespace);
		Map<String, T> objs = data.get(namespace);
		if (objs != null && objs.remove(id) != null) {
			recordEditing(namespace);
		}
		return true;
	}

	public synchronized boolean deletePrefix(String prefix) {
		String namespace = getConfigNameSpace(prefix);
		checkData(namespace);
		Map<String, T> objs = data.get(namespace);
		if (objs == null) {
			return true;
		}
		// Matching ids are gathered in a first pass and removed in a second; the namespace counts
		// as edited only if at least one matched.
		List<String> toRemove = new LinkedList<String>();
		for (Map.Entry<String, T> entry : objs.entrySet()) {
			String id = entry.getKey();
			if (id.startsWith(prefix)) {
				toRemove.add(entry.getKey());
			}
		}
		for (String id : toRemove) {
			objs.remove(id);
		}
		if (toRemove.size() > 0) {
			recordEditing(namespace);
		}
		return true;
	}

	/**
	 * Creates the ConfigDetail once per namespace, so a conflict flag already set survives further
	 * edits.
	 */
	private void recordEditing(String namespace) {
		if (!editingTable.containsKey(namespace)) {
			Class<? extends Configuration> cls = ConfigContext.getConfigClass(namespace);
			if (cls == null) {
				throw new IllegalArgumentException("Configuration is not initialized");
			}
			editingTable.put(namespace, new ConfigDetail(cls));
		}
	}

	/**
	 * An empty or null fetch result still caches an empty map, so the fetcher is not asked again
	 * until the namespace is removed.
	 */
	private void checkData(String namespace) {
		if (!data.containsKey(namespace)) {
			DataFetcher fetcher;
			try {
				fetcher = WorkContext.getCurrent().get(DataFetcher.class);
				if (fetcher == null) {
					fetcher = new ServerDataFetcher();
				}
			} catch (Exception e1) {
				throw new RuntimeException(e1);
			}
			List<T> config = fetcher.getConfig(getType(), namespace);
			Map<String, T> map = new ConcurrentHashMap<String, T>();
			if (config == null || config.size() == 0) {
				data.put(namespace, new ConcurrentHashMap<String, T>());
				return;
			}
			for (T base : config) {
				map.put(base.getId(), base);
			}
			data.put(namespace, map);
		}
	}

	// the namespace is the part of the id before its first '.'
	private String getConfigNameSpace(String id) {
		if (StringUtils.isEmpty(id)) throw new IllegalArgumentException("id cannot be null");
		// For example, "abc.x" gives "abc" and ".x" gives an empty namespace, while "abc" with no
		// dot throws.
		char[] chars = id.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			if ('.' == chars[i]) {
				return id.substring(0, i);
			}
		}
		throw new IllegalArgumentException("cannot resolve namespace of " + id);
	}

	/**
	 * Must be implemented by subclasses.
	 * 
	 * @return the stored entity type
	 */
	public Class<T> getType() {
		throw new UnsupportedOperationException("this method must be implemented by subclass");
	}

	/**
	 * Fails with IllegalStateException at the first conflicting namespace; otherwise returns all
	 * cached entities of every edited namespace, not only the changed ones, plus the set of their
	 * configuration classes.
	 */
	@Override
	public synchronized CollectedResult<T> collect() {
		List<T> collection = new LinkedList<T>();
		for (Map.Entry<String, ConfigDetail> entry : editingTable.entrySet()) {
			ConfigDetail cd = entry.getValue();
			if (cd.isConflict()) {
				throw new IllegalStateException("config " + cd.getRelatedTable().getName()
						+ " has already edited by server,"
						+ "submit local change may come across conflict,"
						+ "please retry later!");
			}
			Map<String, T> map = data.get(entry.getKey());
			if (map != null) {
				collection.addAll(map.values());
			}
		}

		Collection<ConfigDetail> values = editingTable.values();
		List<Class<? extends Configuration>> tables = new LinkedList<Class<? extends Configuration>>();
		for (ConfigDetail configDetail : values) {
			tables.add(configDetail.getRelatedTable());
		}
		return new CollectedResult<T>(getType(), collection, new HashSet<Class<? extends Configuration>>(tables));
	}

	/**
	 * Only edited namespaces are dropped, so they reload from the fetcher on next access; unedited
	 * namespaces stay cached.
	 */
	@Override
	public synchronized void recover() {
		for (String key : editingTable.keySet()) {
			data.remove(key);
		}
		editingTable.clear();
	}

	/**
	 * Stops the event subscription first, then empties both maps and drops the listener reference.
	 */
	@Override
	public synchronized void clean() {
		EventDispatcher.stopListen(listener);
		editingTable.clear();
		data.clear();
		listener = null;
	}
}
