/*
 * Works out once, at class load, which servlet container the JVM runs in by probing system
 * properties and class files, then answers each isXxx check by comparing against that cached
 * value. getCurrentServerInfo lazily builds a ServerInfo matching the detected type and reuses it
 * on later calls.
 */
package com.fr.stable.core;

import com.fr.stable.impl.server.DefaultServerInfo;
import com.fr.stable.impl.server.TomcatInfo;
import com.fr.stable.impl.server.WebLogicInfo;

/**
 * Utility class that detects the current J2EE web container.
 */

public class ServerDetector {

	public enum SERVER {
		GERONIMO("geronimo"),
		GLASSFISH("glassfish"),
		JBOSS("jboss"),
		JETTY("jetty"),
		JONAS("jonas"),
		OC4J("oc4j"),
		RESIN("resin"),
		TOMCAT("tomcat"),
		WEBLOGIC("weblogic"),
		WEBSPHERE("websphere"),
		WILDFLY("wildfly"),
		UNKNOWN("unknown");

		private String name;

		SERVER(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Initialised by calling getCurrentServer while this field is still null, so that first call
	 * runs the probes; every later call returns this cached value.
	 */
	private static final SERVER serverType = getCurrentServer();
	private static ServerInfo serviceInfo = null;
	
	private ServerDetector() {
	}

	/**
	 * Probes run in a fixed order and the first match wins. For example, a JVM with both
	 * jboss.home.dir and catalina.base set reports JBOSS, because Tomcat's catalina.base is
	 * checked last, after jetty.home.
	 */
	public static SERVER getCurrentServer() {
		if (serverType != null) {
			return serverType;
		} else if (detect("/org/apache/geronimo/system/main/Daemon.class")) {
			return SERVER.GERONIMO;
		} else if (hasSystemProperty("com.sun.aas.instanceRoot")) {
			return SERVER.GLASSFISH;
		} else if (hasSystemProperty("jboss.home.dir")) {
			return SERVER.JBOSS;
		} else if (hasSystemProperty("jonas.base")) {
			return SERVER.JONAS;
		} else if (detect("oracle.oc4j.util.ClassUtils")) {
			return SERVER.OC4J;
		} else if (hasSystemProperty("resin.home")) {
			return SERVER.RESIN;
		} else if (detect("/weblogic/Server.class")) {
			return SERVER.WEBLOGIC;
		} else if (detect("/com/ibm/websphere/product/VersionInfo.class")) {
			return SERVER.WEBSPHERE;
		} else if (hasSystemProperty("jboss.home.dir")) {
			return SERVER.WILDFLY;
		} else if (hasSystemProperty("jetty.home")) {
			return SERVER.JETTY;
		} else if (hasSystemProperty("catalina.base")) {
			return SERVER.TOMCAT;
		} else {
			return SERVER.UNKNOWN;
		}
	}

	public static ServerInfo getCurrentServerInfo() {
		if (serviceInfo == null) {
			if (isTomcat()) {
				serviceInfo = new TomcatInfo();
			} else if (isWebLogic()) {
				serviceInfo = new WebLogicInfo();
			}
			// Only Tomcat and WebLogic get a specific info object; every other type, including
			// UNKNOWN, falls back to DefaultServerInfo.
			if (serviceInfo == null) {
				serviceInfo = new DefaultServerInfo();
			}
		}
		return serviceInfo;
	}

	public static boolean isGeronimo() {
		return serverType == SERVER.GERONIMO;
	}

	public static boolean isGlassfish() {
		return serverType == SERVER.GLASSFISH;
	}

	public static boolean isJBoss() {
		return serverType == SERVER.JBOSS;
	}

	public static boolean isJetty() {
		return serverType == SERVER.JETTY;
	}

	public static boolean isJOnAS() {
		return serverType == SERVER.JONAS;
	}

	public static boolean isOC4J() {
		return serverType == SERVER.OC4J;
	}

	public static boolean isResin() {
		return serverType == SERVER.RESIN;
	}

	public static boolean isTomcat() {
		return serverType == SERVER.TOMCAT;
	}

	public static boolean isWebLogic() {
		return serverType == SERVER.WEBLOGIC;
	}

	public static boolean isWebSphere() {
		return serverType == SERVER.WEBSPHERE;
	}

	public static boolean isWildfly() {
		return serverType == SERVER.WILDFLY;
	}

	private static boolean hasSystemProperty(String name) {
		return System.getProperty(name) != null;
	}

	/**
	 * First tries the system class loader with the given string; if that throws, it looks the same
	 * string up as a resource of this class. A dotted name can therefore match through loadClass,
	 * and a leading-slash path through the classpath-root resource lookup.
	 */
	private static boolean detect(String typicalClassName) {
		try {
			ClassLoader.getSystemClassLoader().loadClass(typicalClassName);
			return true;
		} catch (ClassNotFoundException e) {
			return ServerDetector.class.getResource(typicalClassName) != null;
		}
	}

}
