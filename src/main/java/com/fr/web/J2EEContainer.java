/*
 * Records which servlet container is running, in the static PROVIDER field. init sets it once from
 * the server info string, and the is* checks compare against it. If init is never called, or the
 * server info matches nothing, PROVIDER stays "Unknown" and every check returns false.
 */
package com.fr.web;

import com.fr.stable.StringUtils;

import javax.servlet.ServletContext;

/**
 * J2ee容器
 * 
 */
public final class J2EEContainer {
	public static final String UNKNOWN = "Unknown";
	public static final String JETTY = "Jetty";
	public static final String TOMCAT = "Tomcat";
	public static final String WEBSPHERE = "Websphere";
	public static final String WEBLOGIC = "WebLogic";
	public static final String JBOSS = "JBoss";
	private static final String JBOSS7 = "JBoss7";
	public static final String RESIN = "Resin";
	/**
	 * This is the value indexOf returns when "7." is not found.
	 */
	private static final int INDEXOFHIGHJBOSSVERSION = -1;
	
	/**
	 * This field is public and not final, so it can be reassigned outside init.
	 */
	public static String PROVIDER = UNKNOWN;
	
	private J2EEContainer() {}
	
	/**
	 * J2EE容器初始化
	 *
	 * @param servletContext servlet上下文
	 */
	public static void init(ServletContext servletContext) {
		String serverInfo = servletContext.getServerInfo();
		
		// The order of checks matters. The JBoss7 test must come before the plain JBoss test.
		// Server info starting with "JBoss" that contains "7." anywhere becomes JBoss7; for
		// example, "JBoss 7.1" does.
		if (serverInfo.startsWith(JETTY)) {
			PROVIDER = JETTY;
		} else if (serverInfo.startsWith("IBM WebSphere")) {
			PROVIDER = WEBSPHERE;
		} else if (serverInfo.startsWith(WEBLOGIC)) {
			PROVIDER = WEBLOGIC;
		} else if (serverInfo.startsWith(JBOSS) && serverInfo.indexOf("7.") != INDEXOFHIGHJBOSSVERSION) {
			PROVIDER = JBOSS7;
		} else if (serverInfo.startsWith(JBOSS)) {
			PROVIDER = JBOSS;
		} else if (serverInfo.startsWith("Apache Tomcat")) {
			PROVIDER = TOMCAT;
		} else if (serverInfo.startsWith("Resin")) {
			PROVIDER = RESIN;
		}
	}
	
	public static boolean isWebLogic() {
		return StringUtils.equals(WEBLOGIC, PROVIDER);
	}
	
	public static boolean isJetty() {
		
		return StringUtils.equals(JETTY, PROVIDER);
	}
	
	public static boolean isWebSphere() {
		
		return StringUtils.equals(WEBSPHERE, PROVIDER);
	}
	
	public static boolean isTomcat() {
		
		return StringUtils.equals(TOMCAT, PROVIDER);
	}
	
	public static boolean isJBoss() {
		
		// Returns false for JBoss7, because JBoss7 is recorded as a separate value.
		return StringUtils.equals(JBOSS, PROVIDER);
	}
	
	public static boolean isJBoss7() {
		
		return StringUtils.equals(JBOSS7, PROVIDER);
	}
	
	public static boolean isResin() {
		
		return StringUtils.equals(RESIN, PROVIDER);
	}
}
