/*
 * Static holder for a replaceable attachment cache provider, which stays null until setProvider is
 * called.
 */
package com.fr.data.cache;

/**
 * 二进制大数据缓存的服务工厂，提供注入接口
 */
public class AttachmentCacheManagerFactory {

	private static AttachmentCacheManagerProvider instance = null;

	public static void setProvider(AttachmentCacheManagerProvider pro) {
		instance = pro;
	}

	public static AttachmentCacheManagerProvider getProvider() {
		return instance;
	}
}
