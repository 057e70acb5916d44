/*
 * Shared string constants: names of the bundled JavaScript and CSS files, the build-path file
 * name, and a script template that sets up the global FR object.
 */
package com.fr.web;

/**
 * 一些可能共用的常量
 *
 */
public class ResourceConstants {

    // 下面是合并后的文件名
    public static final String DEFAULT_JS_NAME = "finereport.js";
    public static final String VIEW_JS_NAME = "fr.view.js";
    public static final String PAGE_JS_NAME = "fr.page.js";
    public static final String WRITE_JS_NAME = "fr.write.js";
    public static final String THIRD_JS_NAME = "fr.third.js";
    public static final String JQUERY_PLUGIN_JS_NAME = "jq.plugin.js";
    public static final String FR_BASE_JS_NAME = "fr.base.js";
    public static final String FR_WIDGET_JS_NAME = "fr.widget.js";
    public static final String WRITE_ENHANCE_JS_NAME = "write-enhance.js";
    public static final String FR_PLUGIN_JS_NAME = "fr.plugin.js";

    public static final String TOOLBAR_CSS_NAME = "toolbar.css";

    public static final String DEFAULT_CSS_NAME = "finereport.css";
    public static final String I18N_JS = "i18n.js";
    public static final String CHART_JS_NAME = "finereport.chart.js";
    /**
     * Unlike the other names here, this one has no file extension.
     */
    public static final String CHART_JS_FOR_IE = "chart_ie";
    public static final String FS_JS_NAME = "finereport.fs.js";
    public static final String FS_CSS_NAME = "finereport.fs.css";
    public static final String LOCAL_FS_CSS_NAME = "finereport.local.css";

    // 编译路径文件
    public static final String BUILD_PATH = "report_build.txt";

    /**
     * The ${...} placeholders have to be replaced before the script is used. The result makes sure
     * window.FR exists and then assigns its URL and project fields. ${session_heart_beat} is not
     * quoted, so its replacement must be a valid JavaScript literal, such as true or false.
     */
    public static final String FR_SERVLETURL = "if (window.FR == null) {window.FR = {};}FR.servletURL = '${servletURL}';FR.serverURL = '${serverURL}';FR.server = '${serverURL}${contextPath}';FR.fineServletURL = '${fineServletURL}';FR.fineContextPath = '${fineContextPath}';FR.PROJECTNAME = '${lic_PROJECTNAME}';FR.shouldSendHeartBeat = ${session_heart_beat};";
}
