/*
 * Mutable holder handed to each DBCreationHook while SessionManager builds a session factory.
 * Hooks may set the interceptor here, and SessionManager later reads the interceptor and the
 * region factory provider back from it.
 */
package com.fr.stable.db.option;

import com.fr.stable.db.cache.RegionFactoryProvider;
import com.fr.stable.db.extra.interceptor.DBInterceptor;

public class DBCreationOption {
	
	private DBInterceptor interceptor = null;
	private RegionFactoryProvider regionFactoryProvider = null;
	
	public DBInterceptor getInterceptor() {
		return interceptor;
	}
	
	public void setInterceptor(DBInterceptor interceptor) {
		this.interceptor = interceptor;
	}
	
	public RegionFactoryProvider getRegionFactoryProvider() {
		return regionFactoryProvider;
	}
	
	public void setRegionFactoryProvider(RegionFactoryProvider regionFactoryProvider) {
		this.regionFactoryProvider = regionFactoryProvider;
	}
}
