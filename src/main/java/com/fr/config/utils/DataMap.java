/*
 * Holds configuration rows in insertion order, string entity rows and byte XML rows keyed by id,
 * and splits them into one DataMap per item. distinctMap groups by the key ConfigReadUtils.getKey
 * extracts after the namespace; distinctCollection groups by the eight characters that follow it.
 * Each child gets its own entity map but shares the parent's XML map by reference, so XML rows
 * added through any of them are seen by all.
 */
package com.fr.config.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 按nameSpace拆分配置数据。
 */
public class DataMap {
	/**
	 * Insertion order makes groups appear in the order of their first row.
	 */
	private Map<String, String> entityData = new LinkedHashMap<String, String>();

	private Map<String, byte[]> xmlEntityData = new LinkedHashMap<String, byte[]>();

	public Map<String, DataMap> distinctMap(String nameSpace) {
		Map<String, DataMap> result = new LinkedHashMap<String, DataMap>();
		Set<Map.Entry<String, String>> entrySet = entityData.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			String key = entry.getKey();
			if (!key.startsWith(nameSpace)) {
				continue;
			}
			String realKey = ConfigReadUtils.getKey(key, nameSpace);
			// Rows for which getKey returns null belong to no item and are skipped.
			if (realKey == null) {
				continue;
			}
			DataMap dataMap = result.get(realKey);
			if (dataMap == null) {
				dataMap = new DataMap();
				dataMap.addEnitity(entry.getKey(), entry.getValue());
				// This assigns the same map object, not a copy, so a child never has to filter XML
				// rows by namespace.
				dataMap.xmlEntityData = xmlEntityData;
				result.put(realKey, dataMap);
				continue;
			}
			dataMap.addEnitity(entry.getKey(), entry.getValue());
		}
		return result;
	}


	public Map<String, DataMap> distinctCollection(String nameSpace) {
		Map<String, DataMap> result = new LinkedHashMap<String, DataMap>();
		Set<Map.Entry<String, String>> entrySet = entityData.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			String key = entry.getKey();

			// 不在当前nameSpace范围内，忽略。
			if (!key.startsWith(nameSpace)) {
				continue;
			}

			int namespaceLength = nameSpace.length();

			// Ids too short to hold an eight-character group after the namespace are skipped. For
			// example, nameSpace "c.l." with id "c.l.ab12cd34.x" groups under "ab12cd34".
			if (key.length() < namespaceLength + 8) {
				continue;
			}


			// 取nameSpace之后的8个字符作为分组key
			String realKey = key.substring(namespaceLength, namespaceLength + 8);

			DataMap dataMap = result.get(realKey);
			if (dataMap == null) {
				dataMap = new DataMap();
				dataMap.addEnitity(entry.getKey(), entry.getValue());
				dataMap.xmlEntityData = xmlEntityData;
				result.put(realKey, dataMap);
				continue;
			}
			dataMap.addEnitity(entry.getKey(), entry.getValue());
		}
		return result;
	}

	public void addEnitity(String id, String value) {
		entityData.put(id, value);
	}

	public void addXmlEntity(String id, byte[] value) {
		xmlEntityData.put(id, value);
	}

	public String getEntity(String id) {
		return entityData.get(id);
	}

	public byte[] getXmlEntity(String id) {
		return xmlEntityData.get(id);
	}

	public Set<Map.Entry<String, String>> entrySet() {
		return entityData.entrySet();
	}

	public Set<Map.Entry<String, byte[]>> entryXmlSet() {
		return xmlEntityData.entrySet();
	}

}
