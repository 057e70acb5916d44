/*
 * Loads named .properties files from the workspace resources folder and caches them by prefix.
 * Each caller gets a fresh Properties that uses the cached one as defaults, so the caller's own
 * puts don't change the cache. It also keeps one shared sequence Properties, created once by
 * initSequenceProperties and replaceable through its setter.
 */
package com.fr.general;

import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * properties文件工具类
 */
public class PropertiesUtils {
	
	//国际化文件cache
	private static Map propertiesCache = new HashMap();
	public static final String INSERT_IGNORE_COLUMN = "insertIgnoreColumn";
	private static Properties sequenceProperties;
	private static boolean isInitSequenceProperties = false;
    
	/**
	 * 利用国际化文件名前缀获取国际化信息
	 * @param fileNamePrefix 国际化文件名前缀
	 * @return 国际化信息
	 */
	public static Properties getProperties(String fileNamePrefix){
		Properties result = (Properties)propertiesCache.get(fileNamePrefix);
		
		if (result != null) {
			// Wrapping the cached object as defaults means getProperty sees the cached values, but
			// size() and keySet() report only entries the caller adds later.
			return new Properties(result);
		}
		
		result = initProperties(fileNamePrefix);
		
		synchronized (propertiesCache) {
			propertiesCache.put(fileNamePrefix, result);
		}
		
		return new Properties(result);
	}
	
    /**
     * 读取properties文件
     * @param fileNamePrefix String properties文件名前缀 
     * @return Properties properties文件内容
     */
    private static Properties initProperties(String fileNamePrefix) {
        Properties properties = new Properties();
        try {
            String fileName = fileNamePrefix + ".properties";
            
            String path = StableUtils.pathJoin( "resources", fileName);
            
            // Any failure, such as a missing file, is swallowed and yields an empty Properties,
            // which the caller then caches like a real result.
            properties.load(new ByteArrayInputStream(WorkContext.getWorkResource().readFully(path)));
        } catch (Exception e) {
            //不需要抛出异常
        }
        
        return properties;
    }

    public static synchronized void initSequenceProperties() {
        if (isInitSequenceProperties) {
            return;
        }
        setSequenceProperties(new Properties());
        isInitSequenceProperties = true;
    }
    
    public static Properties getSequenceProperties() {
        return sequenceProperties;
    }
    
    public static void setSequenceProperties(Properties props) {
        sequenceProperties = props;
    }
}
