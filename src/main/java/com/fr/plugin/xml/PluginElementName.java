/*
 * Maps plugin descriptor tag names to enum constants: toString yields the tag text, and convert
 * resolves text back to a constant by scanning all values. match reports whether an element's name
 * resolves to this constant.
 */
package com.fr.plugin.xml;

/**
 * 插件可能会使用的key
 */
public enum PluginElementName {
    Id("id"),
    Name("name"),
    Version("version"),
    EnvVersion("env-version"),
    AppVersion("app-version"),
    RequiredJarTime("jartime"),
    MD5Key("md5-key"),
    Price("price"),
    Vendor("vendor"),
    Description("description"),
    ChangeNodes("change-nodes"),
    Active("active"),
    Hidden("hidden"),

    FunctionRecorder("function-recorder"),
    ExtraAnalyse("extra-analyse"),
    ExtraCore("extra-core"),
    ExtraDecision("extra-decision"),
    ExtraDesign("extra-designer"),
    ExtraReport("extra-report"),
    ExtraForm("extra-form"),
    ExtraPlatform("extra-platform"),
    ExtraChartType("extra-chart"),
    ExtraChartDesign("extra-chart-designer"),
    ExtraSchedule("extra-schedule"),
    ExtraMobile("extra-mobile"),

    LifecycleMonitor("lifecycle-monitor"),

    Attributes("attributes"),

    EmbFiles("move-after-install"),

    Dependence("dependence"),
    PreferPackages("prefer-packages"),
    PreferPackage("prefer-package"),

    AutoUpdate("auto-update"),
    MainPackage("main-package");

    private final String tagName;

    PluginElementName(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Returns the tag text, not the constant name; for example EmbFiles prints move-after-install.
     */
    @Override
    public String toString() {
        return tagName;
    }

    /**
     * Exact, case-sensitive comparison; an unknown or null name returns null, and since all tag
     * names are distinct, at most one constant matches.
     */
    public static PluginElementName convert(String name) {
        for (PluginElementName element : PluginElementName.values()) {
            if (element.tagName.equals(name)) {
                return element;
            }
        }
        return null;
    }

    /**
     * An element with an unrecognized name converts to null and so never matches; the element
     * itself must not be null.
     */
    public boolean match(PluginXmlElement pluginXmlElement) {
        return PluginElementName.convert(pluginXmlElement.getName()) == this;
    }
}
