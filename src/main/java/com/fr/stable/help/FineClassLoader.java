/*
 * Loads classes from resources located beside FineClassLoader itself and caches each class it
 * returns by name. loadClass checks the cache first, then the parent for names outside com.fr,
 * then local loading. findClass and loadByFineClassLoader both read bytes through loadClassData
 * and readFully, where an empty array means nothing was read.
 */
package com.fr.stable.help;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * 这个ClassLoader需要注意本身和加载的资源在同一个jar包中
 */
public class FineClassLoader extends ClassLoader {

	/**
	 * Keyed by class name and filled only with non-null results from loadClass, so a repeated name
	 * skips the parent and resource lookups.
	 */
	private Map<String, Class> loadedClassPool = new ConcurrentHashMap<String, Class>();

	/**
	 * 从本类所在的classpath读取字节码并定义类
	 */
	@Override
	public Class<?> findClass(String className) throws ClassNotFoundException {
		byte[] classData = loadClassData(className);
		// An empty array covers both a missing resource and a read error.
		if (classData.length == 0) {
			throw new ClassNotFoundException(className);
		}
		return  defineClass(className, classData, 0, classData.length);
	}

	/**
	 * 已加载的类从缓存中取；com.fr开头的类由本加载器读取，
	 * 其他类先交给父加载器，找不到时再由本加载器读取。
	 */
	@Override
	public synchronized Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {

		Class clazz = null;
		if (loadedClassPool.containsKey(className)) {

			clazz = loadedClassPool.get(className);
		} else {
			// 非com.fr开头的类先交给父加载器
			if (!className.startsWith("com.fr")) {
				try {
					clazz = super.loadClass(className, false);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			try {
				// Reached for every com.fr name and for any other name the parent could not find.
				if (clazz == null) {
					clazz = loadByFineClassLoader(className);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (clazz != null) {
				loadedClassPool.put(className, clazz);
			}
		}
		if (resolve) {
			resolveClass(clazz);
		}
		return clazz;
	}

	private Class loadByFineClassLoader(String className) {
		Class clazz = null;
		try {
			byte[] classData = loadClassData(className);
			if (classData.length == 0) {
				return null;
			}
			clazz = defineClass(className, classData, 0, classData.length);
		} catch (Exception e) {
			// Any failure in reading or defining yields null here.
			clazz = null;
		}
		return clazz;
	}

	@NotNull
	private byte[] loadClassData(String className) {
		// For example com.fr.a.Foo becomes /com/fr/a/Foo.class, an absolute path resolved through
		// FineClassLoader's own class.
		String path = '/' + className.replace('.', '/') + ".class";
		InputStream in = FineClassLoader.class.getResourceAsStream(path);
		if (in == null) {
			return ArrayUtils.EMPTY_BYTE_ARRAY;
		} else {
			try {
				return readFully(in);
			} catch (IOException e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
				return ArrayUtils.EMPTY_BYTE_ARRAY;
			}
		}
	}

	private static byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count = 0;
		// Copies the stream in 8192-byte chunks until read signals the end.
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}
}
