/*
 * Parses module config XML files from the classpath into a ModuleConfig tree. downParse opens a
 * resource and feeds it to a Reader, which builds a config from each element's tag name and
 * attributes and recurses into child elements. A node with a ref attribute is replaced by the
 * result of a nested downParse of the referenced file. Each downParse first records its path in
 * this factory's circle checker, so one factory throws on any file path it meets a second time.
 * The filter decides, for each node without a ref, whether that node and its subtree are kept.
 */
package com.fr.module.engine.build.config;

import com.fr.log.FineLoggerFactory;
import com.fr.module.ModuleAttribute;
import com.fr.module.engine.build.CircleChecker;
import com.fr.stable.Filter;
import com.fr.stable.Filters;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class ModuleConfigFactory implements ConfigFactory {
    /**
     * Default filter, which accepts every config.
     */
    private final static Filter<ModuleConfig> DEFAULT_FILTER = new Filter<ModuleConfig>() {
        @Override
        public boolean accept(ModuleConfig object) {
            return true;
        }
    };
    /**
     * Never null, because the factory methods replace a null filter with the default one.
     */
    private final Filter<ModuleConfig> filter;
    /**
     * 解析时，环的寻找
     */
    private final CircleChecker circleChecker = new CircleChecker();


    public static ModuleConfigFactory create() {
        return create(DEFAULT_FILTER);
    }

    public static ModuleConfigFactory create(Filter<ModuleConfig> filter) {
        Filter<ModuleConfig> usedFilter = filter;
        if (filter == null) {
            usedFilter = DEFAULT_FILTER;
        }
        return new ModuleConfigFactory(usedFilter);
    }

    private ModuleConfigFactory(Filter<ModuleConfig> filter) {
        assert filter != null;
        this.filter = filter;
    }

    @Override
    public ModuleConfig downParse(String configPath) {
        // The path is recorded before the resource is opened, so a file that turns out to be
        // missing still counts as seen.
        checkCircle(configPath);

        // Class.getResourceAsStream resolves a path without a leading slash relative to this
        // class's package.
        InputStream is = getClass().getResourceAsStream(configPath);
        // A missing file is logged at info level and gives null, which the callers here treat as
        // no config.
        if (is == null) {
            FineLoggerFactory.getLogger().info("Module config file not found at " + configPath);
            return null;
        }

        // The top-level reader is marked as root and records this path as the file its configs
        // belong to.
        Reader reader = new Reader(configPath, true);
        try {
            XMLTools.readInputStreamXML(reader, is);
        } catch (Exception e) {
            // Parse failures become unchecked exceptions, and the stream is closed in either case.
            throw new RuntimeException(e);
        } finally {
            try {
                is.close();
            } catch (IOException ignore) {
            }
        }
        // Null when the filter rejected the root node.
        return reader.get();
    }

    private void checkCircle(String configPath) {
        if (circleChecker.checkCircle(configPath)) {
            throw new RuntimeException("Circle found when parsing modules."
                    + "Parsed: " + circleChecker.toString()
                    + ". Parsing : " + configPath);
        }

    }

    /**
     * Reads one XML element into one config; a new Reader handles each child element, keeping the
     * same file path but not marked as root.
     */
    private class Reader implements XMLReadable {
        private final String belonging;
        private final boolean isRoot;
        private ModuleConfig config;
        /**
         * Cleared when the filter rejects this node; after that, children are skipped and get
         * returns null.
         */
        private boolean accept = true;

        private Reader(String belonging, boolean isRoot) {
            this.belonging = belonging;
            this.isRoot = isRoot;
        }

        @Override
        public void readXML(XMLableReader reader) {
            // readSub depends on config having been set by an earlier attribute callback, because
            // downLink adds subs to it.
            if (reader.isAttr()) {
                readParent(reader);
            } else if (reader.isChildNode()) {
                readSub(reader);
            }
        }

        private void readSub(XMLableReader reader) {
            if (!accept) {
                return;
            }

            Reader r = new Reader(belonging, false);
            reader.readXMLObject(r);
            // A null result means the child was filtered out or its ref file was missing, and then
            // the child is not linked.
            ModuleConfig sub = r.get();
            if (sub != null) {
                downLink(sub);
            }
        }

        private void downLink(ModuleConfig sub) {
            config.addSub(sub);
            sub.setParent(config);
        }

        private void readParent(XMLableReader reader) {
            String configName = reader.getTagName();
            Map<ModuleAttribute, String> attributes = ModuleAttribute.convert(reader.getAttrs());

            // Every node of one file carries that file's path, which getRef uses to resolve
            // relative refs.
            config = new FineModuleConfig(configName, attributes, belonging, isRoot);
            // A ref node is replaced by the root config of the referenced file, parsed by this
            // same factory so the same circle checker and filter apply; the ref node's own tag
            // name and other attributes are lost.
            if (StringUtils.isNotBlank(config.getRef())) {
                // ref指向另一个模块配置文件，改为解析该文件
                config = downParse(config.getRef());
            } else {
                // Only nodes without a ref are filtered here; the root of a referenced file is
                // filtered inside its own downParse.
                accept = Filters.accept(filter, config);
            }
        }

        public ModuleConfig get(){
            if(accept){
                return config;
            }

            return null;
        }

    }
}
