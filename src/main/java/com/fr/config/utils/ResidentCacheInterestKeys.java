/*
 * Keeps a registry of id prefixes whose changes produce ResidentCacheEvents, plus per-thread sets
 * of pending put and remove events. addKey changes the list under a class lock and publishes a new
 * snapshot copy, which truncateMessage reads without locking. Events added on a thread stay in its
 * HashSets until clear is called; mergeEvents reads them.
 */
package com.fr.config.utils;

import com.fr.config.holder.ResidentCacheEvent;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ResidentCacheInterestKeys {


	public static final String ALL = "*";

	/**
	 * Changed only under the class lock. Readers use keysSnapshot, which is replaced as a whole
	 * and never changed after it is published.
	 */
	private static List<String> interestKeys = new LinkedList<String>();

	private static List<String> keysSnapshot = new LinkedList<String>();

	private static ThreadLocal<Set<ResidentCacheEvent>> removeEvents = new ThreadLocal<Set<ResidentCacheEvent>>(){
		@Override
		protected Set<ResidentCacheEvent> initialValue() {
			return new HashSet<ResidentCacheEvent>();
		}
	};

	private static ThreadLocal<Set<ResidentCacheEvent>> putEvents = new ThreadLocal<Set<ResidentCacheEvent>>(){
		@Override
		protected Set<ResidentCacheEvent> initialValue() {
			return new HashSet<ResidentCacheEvent>();
		}
	};


	/**
	 * 新增需要缓存的key值
	 *
	 * @param key
	 */
	public static void addKey(String key) {
		// A trailing dot is appended on storage, so a key that already ends in one would end up
		// with two.
		if (key.endsWith(".")) {
			throw new IllegalArgumentException("key cannot endWith dot");
		}

		synchronized (ResidentCacheInterestKeys.class) {
			interestKeys.add(PrefixHandler.concatPrefixWithDotEnd(key));
			keysSnapshot = new LinkedList<String>(interestKeys);
		}
	}



	public static ResidentCacheEvent truncateMessage(String message) {
		// The first registered prefix that matches wins. A message equal to the prefix means
		// everything under it (ALL); otherwise the child key is extracted. The method returns null
		// when nothing matches.
		for(String key : keysSnapshot){
			if(message.startsWith(key)){
				if(message.equals(key)){
					return new ResidentCacheEvent(key,ALL);
				}
				return  new ResidentCacheEvent(key,ConfigReadUtils.getKey(message,key));
			}
		}
		return null;
	}

	public static void addRemoveEvent(ResidentCacheEvent event){
		removeEvents.get().add(event);
	}

	public static void addPutEvent(ResidentCacheEvent event){
		putEvents.get().add(event);
	}

	/**
	 * The ThreadLocal sets live as long as the thread, so events pile up across uses unless this
	 * is called.
	 */
	public static void clear(){
		removeEvents.get().clear();
		putEvents.get().clear();
	}

    // remove优先些
	public static List<ResidentCacheEvent> mergeEvents(){
		// Returns a new list; the sets themselves are not emptied. Order inside each group follows
		// HashSet iteration, which is unspecified.
		List<ResidentCacheEvent> mergeEvents = new LinkedList<ResidentCacheEvent>();
		mergeEvents.addAll(removeEvents.get());
		mergeEvents.addAll(putEvents.get());
		return mergeEvents;
	}
}
