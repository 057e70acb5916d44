/*
 * Builds a Hibernate configuration as a string-keyed Properties map, with bean-style and fluent
 * accessors over the same keys. Constructor defaults can be replaced by setters, by
 * addRawProperty, or by read, which loads a stream over the current entries, trims values and can
 * decode the password. write and copy work on clones, and getProperties returns a clone, so none
 * of them changes this instance's map.
 */
package com.fr.stable.db.option;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class DBOption {
	private static final String HBM2DDL_AUTO = "hibernate.hbm2ddl.auto";
	private static final String CONN_DRIVER_CLASS = "hibernate.connection.driver_class";
	private static final String DIALECT = "hibernate.dialect";
	private static final String CONN_URL = "hibernate.connection.url";
	private static final String CONN_USERNAME = "hibernate.connection.username";
	private static final String CONN_PASSWORD = "hibernate.connection.password";
	private static final String ISOLATION = "hibernate.connection.isolation";
	
	private static final String HIBERNATE_PREFIX = "hibernate.";
	private static final String REPEATABLE_READ = "4";
	private Properties properties;
	
	/**
	 * New options start with schema update mode and with the isolation value held in
	 * REPEATABLE_READ; any later put on either key replaces the default.
	 */
	public DBOption() {
		properties = new Properties();
		properties.put(HBM2DDL_AUTO, "update");
		properties.put(ISOLATION, REPEATABLE_READ);
	}
	
	public void setDriverClass(String driverClass) {
		properties.put(CONN_DRIVER_CLASS, driverClass);
	}
	
	public String getDriverClass() {
		return properties.getProperty(CONN_DRIVER_CLASS);
	}
	
	public DBOption driverClass(String driverClass) {
		setDriverClass(driverClass);
		return this;
	}
	
	public void setDialectClass(String dialectClass) {
		properties.put(DIALECT, dialectClass);
	}
	
	public String getDialectClass() {
		return properties.getProperty(DIALECT);
	}
	
	public DBOption dialectClass(String dialectClass) {
		setDialectClass(dialectClass);
		return this;
	}
	
	public void setUrl(String url) {
		properties.put(CONN_URL, url);
	}
	
	public String getUrl() {
		return properties.getProperty(CONN_URL);
	}
	
	public DBOption url(String url) {
		setUrl(url);
		return this;
	}
	
	public void setUsername(String username) {
		properties.put(CONN_USERNAME, username);
	}
	
	public String getUsername() {
		return properties.getProperty(CONN_USERNAME);
	}
	
	public DBOption username(String username) {
		setUsername(username);
		return this;
	}
	
	public void setPassword(String password) {
		properties.put(CONN_PASSWORD, password);
	}
	
	public String getPassword() {
		return properties.getProperty(CONN_PASSWORD);
	}
	
	public DBOption password(String password) {
		setPassword(password);
		return this;
	}
	
	/**
	 * Keys without the prefix get it added, so "show_sql" and "hibernate.show_sql" name the same
	 * entry. A null key or value is skipped because the Hashtable-backed Properties cannot hold
	 * nulls. Values are stored through toString, so trimValues and stringPropertyNames see them.
	 */
	public DBOption addRawProperty(String key, Object value) {
		if (key == null || value == null) {
			return this;
		}
		
		if (!key.startsWith(HIBERNATE_PREFIX)) {
			key = HIBERNATE_PREFIX + key;
		}
		properties.put(key, value.toString());
		return this;
	}
	
	/**
	 * Uses the same prefix rule as addRawProperty, so a lookup finds whatever that method stored.
	 */
	public Object getRawProperty(String key) {
		if (key == null) {
			return null;
		}
		
		if (!key.startsWith(HIBERNATE_PREFIX)) {
			key = HIBERNATE_PREFIX + key;
		}
		return properties.get(key);
	}
	
	public Properties getProperties() {
		return (Properties) properties.clone();
	}
	
	public DBOption read(InputStream inputStream) throws IOException {
		return read(inputStream, null);
	}
	
	/**
	 * Trimming runs before decoding, so the decoded password is kept exactly as the cipher returns
	 * it.
	 */
	public DBOption read(InputStream inputStream, PasswordCipher cipher) throws IOException {
		properties.load(inputStream);
		trimValues();
		if (cipher != null && properties.containsKey(CONN_PASSWORD)) {
			properties.put(CONN_PASSWORD, cipher.decode(properties.getProperty(CONN_PASSWORD)));
		}
		return this;
	}
	
	public DBOption write(OutputStream outputStream) throws IOException {
		return write(outputStream, null);
	}
	
	/**
	 * Encoding happens on a clone, so this instance still holds the plain password after writing.
	 */
	public DBOption write(OutputStream outputStream, PasswordCipher cipher) throws IOException {
		Properties p = (Properties) properties.clone();
		if (cipher != null && p.containsKey(CONN_PASSWORD)) {
			p.put(CONN_PASSWORD, cipher.encode(p.getProperty(CONN_PASSWORD)));
		}
		
		p.store(outputStream, "Hibernate configure properties");
		return this;
	}
	
	/**
	 * The new instance's constructor defaults are thrown away for a clone of this map, so the copy
	 * holds exactly the current entries.
	 */
	public DBOption copy() {
		DBOption dbOption = new DBOption();
		dbOption.properties = (Properties) this.properties.clone();
		return dbOption;
	}
	
	private void trimValues() {
		for (String key : properties.stringPropertyNames()) {
			String value = properties.getProperty(key);
			if (value != null) {
				properties.put(key, value.trim());
			}
		}
	}
	
	public interface PasswordCipher {
		
		String encode(String plainText);
		
		String decode(String cipherText);
	}
}
