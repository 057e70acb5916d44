/*
 * Holds one update task's settings, parsed from the bytes of an update.properties file. readProp
 * fills the typed fields installPath, cronUpdate and type. It also copies every property, those
 * three included, into the attributes map, which other code reads for extra keys such as the cron
 * expression. readProp leaves sourcePath unset, so the caller must set it.
 */
package com.fr.update.base;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.Nullable;

/**
 * 升级任务信息
 */
public class UpdateTaskAttr {

    /**
     * These are the property keys readProp reads; the same keys also remain in attributes.
     */
    public static final String INSTALL_PATH = "installPath";
    public static final String CRON_UPDATE = "cronUpdate";
    public static final String TYPE = "type";

    /**
     * 任务类型
     */
    private UpdateTaskType type;

    /**
     * 任务所在路径
     */
    private String sourcePath;

    /**
     * 安装路径, 相对路径
     */
    private String installPath;
    /**
     * 是否需要定时更新
     */
    private Boolean cronUpdate;
    /**
     * 任务属性
     */
    private Map<String, String> attributes = new HashMap<>(8);

    private UpdateTaskAttr() {

    }

    /**
     * 读取升级任务附带属性[update.properties]
     *
     * @param bytes 属性文件字节数组
     * @return 升级任务属性内容
     */
    @Nullable
    public static UpdateTaskAttr readProp(byte[] bytes) {
        Properties properties = new Properties();
        try {
            if (bytes != null) {
                properties.load(new BufferedInputStream(new ByteArrayInputStream(bytes)));
                UpdateTaskAttr attr = new UpdateTaskAttr();
                // A missing installPath becomes an empty string, not null.
                attr.installPath = properties.getProperty(INSTALL_PATH, "");
                // cronUpdate is true for any non-empty value of the key. It is false only when the
                // key is absent or empty.
                attr.cronUpdate = !StringUtils.isEmpty(properties.getProperty(CRON_UPDATE, ""));
                // An absent or unregistered type falls back to Default through match.
                attr.type = UpdateTaskTypes.match(properties.getProperty(TYPE));
                for (String name : properties.stringPropertyNames()) {
                    String value = properties.getProperty(name, "");
                    attr.attributes.put(name, value);
                }
                return attr;
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // Null bytes and a load error both end in a null return, which callers must check.
        return null;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public Boolean isCronUpdate() {
        return cronUpdate;
    }

    public void setCronUpdate(Boolean cronUpdate) {
        this.cronUpdate = cronUpdate;
    }

    public void setType(UpdateTaskTypes type) {
        this.type = type;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public UpdateTaskType getType() {
        return type;
    }

    public String getInstallPath() {
        return installPath;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
