/*
 * Holds one parsed module config node: its tag name, its attributes, the path of the file it came
 * from and its links to parent and children. The folder of that file is worked out once at
 * construction and is used to resolve relative ref values. Attribute reads fall back to each
 * attribute's default when the stored value is blank.
 */
package com.fr.module.engine.build.config;

import com.fr.module.ModuleAttribute;
import com.fr.stable.CommonUtils;
import com.fr.stable.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FineModuleConfig implements ModuleConfig {
    private final String name;
    private final String configPath;
    private final String currentFolder;
    private final boolean relativeRoot;
    /**
     * Filled by copying the map given to the constructor, so later changes to the caller's map do
     * not reach this config.
     */
    private final Map<ModuleAttribute, String> attributes = new HashMap<ModuleAttribute, String>();
    private ModuleConfig parent;
    private List<ModuleConfig> subs = new ArrayList<ModuleConfig>();


    FineModuleConfig(String name, Map<ModuleAttribute, String> attr, String configPath, boolean isRelativeRoot) {
        this.name = name;
        this.configPath = configPath;
        this.currentFolder = getFolderPath(configPath);
        this.relativeRoot = isRelativeRoot;
        if (attr != null) {
            this.attributes.putAll(attr);
        }
    }

    private String getFolderPath(String filePath) {
        if (StringUtils.isBlank(filePath)) {
            return filePath;
        }
        // Keeps everything up to and including the last slash, so "/a/b/module.xml" gives "/a/b/";
        // a path with no slash gives an empty folder, because lastIndexOf returns -1 and -1 + 1 is
        // 0.
        return filePath.substring(0, filePath.lastIndexOf("/") + 1);
    }


    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getConfigPath() {
        return configPath;
    }

    @Override
    public boolean isRelativeRoot() {
        return relativeRoot;
    }

    @Override
    public String getRef() {
        String ref = getAttribute(ModuleAttribute.Ref);
        // Blank refs, and refs starting with a slash, are returned unchanged.
        if (StringUtils.isBlank(ref) || ref.startsWith("/")) {
            return ref;
        }
        try {
            // A relative ref is appended to the folder of this config's file, so "sub/x.xml" read
            // from "/a/b/module.xml" becomes "/a/b/sub/x.xml" before it is made canonical.
            return CommonUtils.getCanonicalPath(currentFolder + ref);
        } catch (IOException e) {
            // An IOException from making the path canonical comes out as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getAttribute(ModuleAttribute attribute) {
        String value = attributes.get(attribute);
        // A blank stored value is treated the same as a missing one.
        if (StringUtils.isBlank(value)) {
            return attribute.getDefault();
        } else {
            return value;
        }
    }

    @Override
    public Map<ModuleAttribute, String> getAttributes() {
        // Returns the internal map itself, so changes made by callers change this config.
        return attributes;
    }

    @Override
    public ModuleConfig getParent() {
        return parent;
    }

    @Override
    public List<ModuleConfig> getSubs() {
        return subs;
    }

    @Override
    public void setParent(ModuleConfig config) {
        this.parent = config;
    }

    @Override
    public void addSub(ModuleConfig sub) {
        // Null subs are ignored, so callers can pass a parse result that may be null.
        if (sub == null) {
            return;
        }
        this.subs.add(sub);
    }
}
