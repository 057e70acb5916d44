/*
 * Turns a JSON object into a PluginView by copying a fixed set of keys into a private mutable
 * implementation that only this reader can fill. The view is built in one pass and offers only
 * getters afterwards. Its two version checks parse the stored env-version into an interval on
 * every call, then test whether that interval contains a given environment version.
 */
package com.fr.plugin.view;

import com.fr.json.JSONObject;
import com.fr.plugin.basic.version.Version;
import com.fr.plugin.basic.version.VersionIntervalFactory;

/**
 * 阅读器,用于将JSON,Xml等数据转转换为PluginView或实现类
 */
public abstract class PluginViewReader {

    /**
     * jsonObject must not be null; only the ten keys read below are copied, and any other key in
     * the object is ignored.
     */
    public static PluginView readFromJson(JSONObject jsonObject) {
        DefaultPluginView defaultPluginView = new DefaultPluginView();
        defaultPluginView.setId(jsonObject.optString("id"));
        defaultPluginView.setName(jsonObject.optString("name"));
        defaultPluginView.setVersion(jsonObject.optString("version"));
        defaultPluginView.setEnvVersion(jsonObject.optString("env-version"));
        defaultPluginView.setVendor(jsonObject.optString("vendor"));
        defaultPluginView.setMainPackage(jsonObject.optString("main-package"));
        defaultPluginView.setDescription(jsonObject.optString("description"));
        defaultPluginView.setChangeNotes(jsonObject.optString("change-notes"));
        // The JSON key is requiredJarTime, not the jartime tag that PluginElementName uses for the
        // same value.
        defaultPluginView.setRequiredJarTime(jsonObject.optString("requiredJarTime"));
        defaultPluginView.setActive(jsonObject.optBoolean("active"));
        return defaultPluginView;
    }

    /**
     * Nested and private, so instances come only from readFromJson, and callers outside the reader
     * see only the PluginView interface, not even the public setter.
     */
    private static class DefaultPluginView implements PluginView {

        private String id;
        private String version;
        private String name;
        private String envVersion;
        private String requiredJarTime;
        /**
         * readFromJson never sets md5Key, price or hidden, so views it builds report null, null
         * and false for them.
         */
        private String md5Key;
        private String price;
        private String vendor;
        private String description;
        private String changeNotes;
        private boolean active;
        private boolean hidden;
        private String mainPackage;

        @Override
        public String getID() {
            return this.id;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String getVersion() {
            return this.version;
        }

        @Override
        public String getEnvVersion() {
            return this.envVersion;
        }

        @Override
        public String getRequiredJarTime() {
            return this.requiredJarTime;
        }

        @Override
        public String getMd5Key() {
            return this.md5Key;
        }

        @Override
        public String getPrice() {
            return this.price;
        }

        @Override
        public String getVendor() {
            return this.vendor;
        }

        @Override
        public String getDescription() {
            return this.description;
        }

        @Override
        public String getChangeNotes() {
            return this.changeNotes;
        }

        @Override
        public String getMainPackage() {
            return this.mainPackage;
        }

        @Override
        public boolean isActive() {
            return this.active;
        }

        @Override
        public boolean isHidden() {
            return this.hidden;
        }

        @Override
        public boolean needCompat() {
            // True when the interval built from env-version contains the version returned by
            // Version.getEnvVersion8; the interval is rebuilt on every call, so repeated checks
            // parse again.
            return VersionIntervalFactory.create(getEnvVersion()).contain(Version.getEnvVersion8());
        }

        @Override
        public boolean supportCurrentFRVersion() {
            // Same interval test as needCompat, against Version.currentEnvVersion instead.
            return VersionIntervalFactory.create(getEnvVersion()).contain(Version.currentEnvVersion());
        }

        private void setId(String id) {
            this.id = id;
        }

        private void setVersion(String version) {
            this.version = version;
        }

        private void setName(String name) {
            this.name = name;
        }

        private void setEnvVersion(String envVersion) {
            this.envVersion = envVersion;
        }

        private void setRequiredJarTime(String requiredJarTime) {
            this.requiredJarTime = requiredJarTime;
        }

        private void setMd5Key(String md5Key) {
            this.md5Key = md5Key;
        }

        private void setPrice(String price) {
            this.price = price;
        }

        private void setVendor(String vendor) {
            this.vendor = vendor;
        }

        private void setDescription(String description) {
            this.description = description;
        }

        private void setChangeNotes(String changeNotes) {
            this.changeNotes = changeNotes;
        }

        private void setActive(boolean active) {
            this.active = active;
        }

        private void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public void setMainPackage(String mainPackage) {
            this.mainPackage = mainPackage;
        }
    }
}
