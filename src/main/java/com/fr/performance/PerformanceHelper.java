/*
 * Holds one configurable MemoryAlarmProcessor read from XML. readXML takes the class name from a
 * MemoryAlarmProcessor child tag, and setMemoryAlarmProcessor loads and instantiates it.
 * getMemoryAlarmProcessor returns that processor, or the EMPTY processor when none was set.
 */
package com.fr.performance;

import com.fr.stable.StringUtils;
import com.fr.stable.fun.MemoryAlarmProcessor;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

public class PerformanceHelper {
    /**
     * Captured once, at class initialization, from the thread that first loads this class; every
     * processor class is loaded through it.
     */
    private static ClassLoader loader = Thread.currentThread().getContextClassLoader();

    private static PerformanceHelper helper = null;
    private MemoryAlarmProcessor memoryAlarmProcessor;

    /**
     * The first check skips locking once the instance exists; the second, under the class lock,
     * keeps two racing threads from each creating one.
     */
    public static PerformanceHelper getInstance() {
        if (helper != null) {
            return helper;
        }

        synchronized (PerformanceHelper.class) {
            if (helper == null) {
                helper = new PerformanceHelper();
            }

            return helper;
        }
    }

    private PerformanceHelper() {

    }

    public MemoryAlarmProcessor getMemoryAlarmProcessor() {
        if (memoryAlarmProcessor == null) {
            return MemoryAlarmProcessor.EMPTY;
        }

        return memoryAlarmProcessor;
    }

    private void setMemoryAlarmProcessor(String clz) {
        if (StringUtils.isNotEmpty(clz)) {
            try {
                // Needs a public no-argument constructor; any failure to load, instantiate or cast
                // is swallowed, and the previous processor stays.
                memoryAlarmProcessor = (MemoryAlarmProcessor) loader.loadClass(clz).newInstance();
            } catch (Exception ignore) {
            }
        }
    }

    public void readXML(XMLableReader reader, List<String> list) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();

            if (StringUtils.isEmpty(tag)) {
                return;
            }

            if (list != null) {
                list.add(tag);
            }

            // Any other child tag is only recorded in the list.
            if ("MemoryAlarmProcessor".equals(tag)) {
                this.setMemoryAlarmProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
            }
        }
    }
}
