/*
 * Loads named Lua scripts from classpath XML files and caches them per config name.
 * getScriptBeanMap builds the resource path from SCRIPT_PATH and the config name, and it parses
 * each node element into a bean keyed by its id attribute. It then stores the resulting map once.
 * getScriptById looks a script up in that map, and its one-argument form uses the redis_script
 * file.
 */
package com.fr.collections.config.redis;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Redis脚本管理
 *
 */
public class RedisScriptBeanReader {

    private Map<String, RedisScriptBean> scriptBeanMap = new ConcurrentHashMap<>();
    /**
     * Cache of parsed scripts, keyed first by config name and then by script id.
     */
    private Map<String, Map<String, RedisScriptBean>> contentScripts = new ConcurrentHashMap<>();
    private static final String ID = "id";
    private static final String NODE = "node";
    private static final String SCRIPT_PATH = "com/fr/collections/{}.xml";
    private static final String DEFAULT_SCRIPT = "redis_script";

    public RedisScriptBeanReader() {
        init();
    }

    private void init() {
    }

    /**
     * Any failure is logged, and the map keeps whatever entries were added before it. Failures
     * include a missing resource, which makes parse receive a null stream, a parse error, and a
     * node without an id attribute. The caller therefore still caches a partial or empty map.
     */
    private void readXML(Map<String, RedisScriptBean> map, String scriptPath) {
        DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
        try {
            // Turns off external general and parameter entities, so the parser does not pull in
            // outside content referenced from the XML.
            domfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = domfac.newDocumentBuilder();
            ClassLoader classLoader = RedisScriptBean.class.getClassLoader();
            InputStream inputStream = classLoader.getResourceAsStream(scriptPath);
            Document doc = builder.parse(inputStream);
            NodeList scriptList = doc.getElementsByTagName(NODE);
            for (int i = 0; i < scriptList.getLength(); i++) {
                Node node = scriptList.item(i);
                String key = node.getAttributes().getNamedItem(ID).getTextContent();
                // getTextContent gathers all text below the node, and it is trimmed before
                // storing. A later node with the same id replaces an earlier one.
                String value = node.getTextContent();
                if (value != null) {
                    map.put(key, new RedisScriptBean(key, value.trim()));
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 根据Id获取Lua脚本内容
     *
     * @param id
     * @return
     */
    public String getScriptById(String id) {
        return getScriptById(DEFAULT_SCRIPT, id);
    }

    public String getScriptById(String configName, String id) {
        // Throws NullPointerException when the id is not among the loaded scripts, including when
        // the file failed to load.
        return getScriptBeanMap(configName).get(id).getScript();
    }

    /**
     * 获取默认的脚本管理
     *
     * @return
     */
    public Map<String, RedisScriptBean> getScriptBeanMap() {
        return getScriptBeanMap(DEFAULT_SCRIPT);
    }

    /**
     * 获取指定脚本内容
     *
     * @return 脚本内容
     */
    public Map<String, RedisScriptBean> getScriptBeanMap(String configName) {
        if (!contentScripts.containsKey(configName)) {
            synchronized (this) {
                // 双检查 线程安全读取
                if (!contentScripts.containsKey(configName)) {
                    Map<String, RedisScriptBean> scriptBeanMap = new ConcurrentHashMap<>();
                    // The inner map is filled completely before it is published, so readers on the
                    // unlocked fast path never see a half-loaded map.
                    readXML(scriptBeanMap, StringUtils.messageFormat(SCRIPT_PATH, configName));
                    // Stored even when loading failed and the map is empty, so the file is not
                    // read again for this config name.
                    contentScripts.put(configName, scriptBeanMap);
                }
            }
        }
        return contentScripts.get(configName);
    }
}
