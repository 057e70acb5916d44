/*
 * Identifies a plugin by a non-blank id plus a version, and converts between that pair and home
 * names of the form "plugin-<id>-<version>". Factories return null for unusable input instead of
 * throwing. Version comparisons go through Version.compareTo and only succeed between markers with
 * the same id, while equals needs both id and version to match.
 */
package com.fr.plugin.context;

import com.fr.plugin.basic.version.Version;
import com.fr.plugin.view.PluginView;
import com.fr.stable.AssistUtils;
import com.fr.stable.CommonUtils;
import com.fr.stable.StringUtils;

import java.io.Serializable;

/**
 * 插件的唯一标识
 * <p>
 * 此类用于大部分插件管理的操作中
 * <p>
 * 由于存在测试版本,version将保持字符串形式,由消费者自主选择是否需要转化为数值或作其他的表示
 */
public class PluginMarker implements Serializable {

    /**
     * Needs exactly three hyphen-separated parts with "plugin" first: "plugin-abc-1.0" gives id
     * abc and version 1.0, but "plugin-my-plugin-1.0" splits into four parts and yields null.
     * "plugin-abc-" also yields null, because split drops the trailing empty part and leaves two.
     */
    public static PluginMarker parse(String home) {

        if (StringUtils.isBlank(home)) {
            return null;
        }

        String[] span = home.split("-");
        if (span.length != 3 || !"plugin".equals(span[0])) {
            return null;
        }

        String pluginID = span[1];
        String version = span[2];

        if (StringUtils.isBlank(pluginID)) {
            return null;
        }

        return new PluginMarker(pluginID, version);

    }

    /**
     * Rejects a null view or a blank id; the version string is passed on unchecked.
     */
    public static PluginMarker read(PluginView target) {

        if (null == target) {
            return null;
        }

        String pluginID = target.getID();
        if (StringUtils.isBlank(pluginID)) {
            return null;
        }

        return new PluginMarker(pluginID, target.getVersion());

    }

    public static PluginMarker create(String id, String version) {

        if (StringUtils.isBlank(id)) {
            return null;
        }

        return new PluginMarker(id, version);

    }

    private final String pluginID;
    private final com.fr.plugin.basic.version.Version version;

    /**
     * The id reaching here is non-blank from every factory above. The version text is turned into
     * a Version, which all the comparisons below rely on.
     */
    private PluginMarker(String pluginID, String version) {
        assert pluginID != null;
        this.pluginID = pluginID;
        this.version = Version.create(version);
    }

    /**
     * Reverses parse, so a marker read from a home name reproduces that name when neither part
     * contains a hyphen.
     */
    public String getHomeName() {
        return CommonUtils.join(new String[]{"plugin", getPluginID(), getVersion()}, "-");
    }

    public String getPluginID() {
        return pluginID;
    }

    public String getVersion() {
        return version.getVersionStr();
    }

    /**
     * The id is already non-blank from the factories, so in practice this mainly checks that the
     * version string is not blank.
     */
    public boolean valid() {
        return StringUtils.isNotBlank(pluginID) && StringUtils.isNotBlank(version.getVersionStr());
    }

    public boolean invalid() {
        return !valid();
    }

    /**
     * Returns false for a null marker or a different id, so two markers can be neither higher nor
     * lower than each other.
     */
    public boolean isHigherThan(PluginMarker other) {

        return other != null &&
                pluginID.equals(other.getPluginID()) &&
                version.compareTo(other.version) > 0;

    }

    /**
     * Equal versions are judged by compareTo through versionEquals, not by Version.equals.
     */
    public boolean notLowerThan(PluginMarker other) {

        return isHigherThan(other) || versionEquals(other);

    }

    public boolean isLowerThan(PluginMarker other) {

        return other != null &&
                AssistUtils.equals(pluginID, other.getPluginID()) &&
                version.compareTo(other.version) < 0;

    }

    public boolean notHigherThan(PluginMarker other) {

        return isLowerThan(other) || versionEquals(other);

    }

    @Override
    public boolean equals(Object o) {

        if (null == o || !(o instanceof PluginMarker)) {
            return false;
        }

        PluginMarker obj = (PluginMarker) o;

        return AssistUtils.equals(pluginID, obj.pluginID) &&
                AssistUtils.equals(version, obj.version);

    }

    /**
     * Uses only the version, so markers of different plugins with the same version share a hash.
     * Markers that are equal still have equal hashes, because equals also requires equal versions.
     */
    @Override
    public int hashCode() {
        return version.hashCode();
    }

    boolean versionEquals(Object o) {

        if (null == o || !(o instanceof PluginMarker)) {
            return false;
        }

        PluginMarker obj = (PluginMarker) o;

        return AssistUtils.equals(pluginID, obj.pluginID) &&
                version.compareTo(obj.version) == 0;

    }

    /**
     * Ignores the version, so it matches every release of the same plugin.
     */
    public boolean isSameID(PluginMarker other) {
        return other != null && AssistUtils.equals(pluginID, other.pluginID);
    }
}
