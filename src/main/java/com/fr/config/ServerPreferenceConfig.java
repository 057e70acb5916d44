/*
 * Holds server-wide preferences as Conf holders: log notification addresses, embedded table data,
 * named styles, feature flags, paths, session timing, log cleaning, a flexible key-to-list map and
 * the first day of the week. getInstance caches the ConfigContext instance. Style lookup falls
 * back to matching names with ".." collapsed to ".", and putStyle never overwrites an existing
 * name. Flexible values append to a per-key list. The log configuration is not stored here; it is
 * passed to and read from LogConfig. clone copies every holder so copies do not share state.
 */
package com.fr.config;

import com.fr.base.NameStyle;
import com.fr.base.Style;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.ColConf;
import com.fr.config.holder.impl.MapConf;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.FArray;
import com.fr.general.FRLogCleanAttr;
import com.fr.general.LogConfig;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 服务器基本设置.
 */
public class ServerPreferenceConfig extends DefaultConfiguration implements FCloneable {
    /**
     * Shared default for both sessionDeadCheckTime and sessionDeadTime.
     */
    private static final long DEFAULT_CHECK_TIME = 400000L;
    /**
     * Cached instance filled on the first getInstance call.
     */
    private static volatile ServerPreferenceConfig coreConfig = null;

    /**
     * Log notification addresses, starting as an empty list.
     */
    private ColConf<Collection<String>> mailAddress4log = Holders.collection(new ArrayList(), String.class);
    private Conf<EmbeddedTableData> embeddedTableData = XmlHolders.obj(new EmbeddedTableData(), EmbeddedTableData.class);
    /**
     * Named styles; getStyleMap, hasStyle, getStyle, putStyle and clearAllStyle all work on the
     * map this holder returns.
     */
    private Conf<StyleMap> styleMap = XmlHolders.obj(new StyleMap(), StyleMap.class);

    private Conf<Boolean> writeShortCuts = Holders.simple(true);
    private Conf<Boolean> supportGzip = Holders.simple(true);

    private Conf<Boolean> licUseLock = Holders.simple(false);

    private Conf<Boolean> useResServer = Holders.simple(false);
    private Conf<Boolean> downChromeFrameInLocal = Holders.simple(false);
    private Conf<Boolean> includeString = Holders.simple(false);
    private Conf<String> resServerPath = Holders.simple("");
    private Conf<String> resultSaverClassName = Holders.simple("");
    private Conf<String> errorTemplate = Holders.simple("");
    /**
     * Default "webroot"; ServerConfigureUtils returns it as the application name on JBoss 7.
     */
    private Conf<String> jbosswebappname = Holders.simple("webroot");
    private Conf<Long> sessionDeadCheckTime = Holders.simple(DEFAULT_CHECK_TIME);
    private Conf<Long> sessionDeadTime = Holders.simple(DEFAULT_CHECK_TIME);
    private Conf<Boolean> sendHeartBeat = Holders.simple(true);
    private Conf<String> hyperlinkAddress = Holders.simple("");
    private Conf<String> serverAddress = Holders.simple("");

    private Conf<FRLogCleanAttr> logCleanAttr = Holders.obj(new FRLogCleanAttr(), FRLogCleanAttr.class);
    /**
     * Each key maps to a list of values, so setFlexibleValue can add several values under one key.
     */
    private MapConf<Map<String, List>> flexibleAttr = Holders.map(new HashMap<String, List>(), String.class, List.class);

    /**
     * Stored as the integer that DayOfWeek.getConf gives, defaulting to Sunday's value; the
     * identifier is marked restart = true.
     */
    @Identifier(value = "firstDayOfWeek", restart = true)
    private Conf<Integer> firstDayOfWeek = Holders.simple(DayOfWeek.SUNDAY.getConf());

    @Identifier(value = "useOptimizedUPM")
    private Conf<Boolean> useOptimizedUPM = Holders.simple(false);

    /**
     * Default version string "1.0".
     */
    @Identifier(value = "optimizedUPMVersion")
    private Conf<String> optimizedUPMVersion = Holders.simple("1.0");

    /**
     * 是否使用离线控件模式
     */
    @Identifier(value = "useUniverseDBM")
    private Conf<Boolean> useUniverseDBM = Holders.simple(false);

    /**
     * Lazy lookup: the first call fetches from ConfigContext and caches the result; later calls
     * reuse it.
     */
    public static ServerPreferenceConfig getInstance() {
        if (coreConfig == null) {
            coreConfig = ConfigContext.getConfigInstance(ServerPreferenceConfig.class);
        }
        return coreConfig;
    }

    /**
     * 获取日志通知发送邮件地址.
     *
     * @return 返回发送邮件地址.
     */
    public FArray<String> getMailAddress4log() {
        // Wraps the current collection in a new FArray on every call.
        return new FArray<String>(mailAddress4log.get());
    }

    /**
     * 设置日志通知发送邮件地址.
     *
     * @param fa 发送邮件地址.
     */
    public void setMailAddress4log(FArray fa) {
        // Replaces the stored collection with the array's list form.
        mailAddress4log.set(fa.toList());
    }

    /**
     * 设置日志通知发送邮件地址
     *
     * @param mails 日志通知发送邮件地址，可以是多个逗号分隔
     */
    public void setMailAddress4log(String mails) {
        // Splits on commas with no trimming: "a,b" gives two entries, "a, b" keeps the leading
        // space on the second, and "a,b," drops the trailing empty entry. Empty input gives one
        // empty entry, and null input throws.
        String[] mailArray = mails.split(",");
        setMailAddress4log(new FArray<String>(mailArray));
    }

    public DayOfWeek getFirstDayOfWeek() {
        // Converts the stored integer back to the enum.
        return DayOfWeek.of(firstDayOfWeek.get());
    }

    public void setFirstDayOfWeek(DayOfWeek firstDayOfWeek) {
        this.firstDayOfWeek.set(firstDayOfWeek.getConf());
    }

    public LogConfig getLogConfig() {
        // The log configuration comes from LogConfig's static registration, not from a holder in
        // this class.
        return LogConfig.getLogConfig();
    }

    /**
     * 设置日志相关属性
     *
     * @param logConfig new LogConfig
     */
    public void setLogConfig(LogConfig logConfig) {
        // Registers with LogConfig instead of storing the value in this configuration.
        LogConfig.registerLogConfig(logConfig);
    }

    /**
     * 返回内嵌数据,提供给用户选择的数据
     *
     * @return 单元格的属性
     */
    public EmbeddedTableData getEmbeddedTableData() {
        return embeddedTableData.get();
    }

    public void setEmbeddedTableData(EmbeddedTableData embeddedTableData) {
        this.embeddedTableData.set(embeddedTableData);
    }

    public Map getStyleMap() {
        // Returns the style map's own map from getAllStyles; putStyle and getStyle work on the
        // same map.
        return styleMap.get().getAllStyles();
    }

    public void setStyleMap(StyleMap styleMap) {
        this.styleMap.set(styleMap);
    }

    /**
     * 返回的是写短文件名
     *
     * @return 是否
     */
    public boolean isWriteShortCuts() {
        return writeShortCuts.get();
    }

    public void setWriteShortCuts(boolean write_short_cuts) {
        this.writeShortCuts.set(write_short_cuts);
    }

    public boolean isSupportGzip() {
        return supportGzip.get();
    }

    public void setSupportGzip(boolean supportGzip) {
        this.supportGzip.set(supportGzip);
    }

    public boolean isLicUseLock() {
        return licUseLock.get();
    }

    public void setLicUseLock(boolean licUseLock) {
        this.licUseLock.set(licUseLock);
    }

    public boolean isUseResServer() {
        return useResServer.get();
    }

    public void setUseResServer(boolean useResServer) {
        this.useResServer.set(useResServer);
    }

    public String getResServerPath() {
        return this.resServerPath.get();
    }

    public void setResServerPath(String path) {
        this.resServerPath.set(path);
    }

    public boolean isDownChromeFrameInLocal() {
        return downChromeFrameInLocal.get();
    }

    public void setDownChromeFrameInLocal(boolean downChromeFrameInLocal) {
        this.downChromeFrameInLocal.set(downChromeFrameInLocal);
    }

    public boolean isIncludeString() {
        return includeString.get();
    }

    public void setIncludeString(boolean includeString) {
        this.includeString.set(includeString);
    }

    public String getResultSaverClassName() {
        return resultSaverClassName.get();
    }

    public void setResultSaverClassName(String resultSaverClassName) {
        this.resultSaverClassName.set(resultSaverClassName);
    }

    public String getErrorTemplate() {
        return errorTemplate.get();
    }

    public void setErrorTemplate(String errorTemplate) {
        this.errorTemplate.set(errorTemplate);
    }

    public String getJbossWebappName() {
        return jbosswebappname.get();
    }

    public void setJbosswebappname(String name) {
        this.jbosswebappname.set(name);
    }

    public long getSessionDeadCheckTime() {
        return sessionDeadCheckTime.get();
    }

    public void setSessionDeadCheckTime(long sessionDeadCheckTime) {
        this.sessionDeadCheckTime.set(sessionDeadCheckTime);
    }

    public long getSessionDeadTime() {
        return sessionDeadTime.get();
    }

    public void setSessionDeadTime(long sessionDeadTime) {
        this.sessionDeadTime.set(sessionDeadTime);
    }

    public boolean isSendHeartBeat() {
        return sendHeartBeat.get();
    }

    public void setSendHeartBeat(boolean sendHeartBeat) {
        this.sendHeartBeat.set(sendHeartBeat);
    }

    public String getHyperlinkAddress() {
        return hyperlinkAddress.get();
    }

    public void setHyperlinkAddress(String hyperlinkAddress) {
        this.hyperlinkAddress.set(hyperlinkAddress);
    }

    public String getServerAddress() {
        return serverAddress.get();
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress.set(serverAddress);
    }

    /**
     * 返回日志清理设置相关
     *
     * @return 日志清理设置相关
     */
    public FRLogCleanAttr getLogCleanAttr() {
        return logCleanAttr.get();
    }

    /**
     * @param logCleanAttr 日志清除设置
     */
    public void setLogCleanAttr(FRLogCleanAttr logCleanAttr) {
        this.logCleanAttr.set(logCleanAttr);
    }

    /**
     * 获取FlexibleAttrMap
     *
     * @return FlexibleAttrMap
     */
    public Map<String, List<String>> getFlexibleAttr() {
        // Raw cast; the values are the lists stored in the holder.
        return (Map) this.flexibleAttr.get();
    }

    public void setFlexibleAttr(Map<String, List<String>> flexibleAttr) {
        this.flexibleAttr.set(flexibleAttr);
    }

    /**
     * Applies the element's text as the reader's XML version only when that text is non-null.
     */
    private void setXMLVersionFromReader(XMLableReader xmlableReader) {
        String xmlVersion;
        if ((xmlVersion = xmlableReader.getElementValue()) != null) {
            xmlableReader.setXmlVersionByString(xmlVersion);
        }
    }

    /**
     * Returns the first value, or null when the key is absent or its list is empty.
     */
    public String getFlexibleValue(String key) {
        String[] values = getFlexibleValues(key);
        if (ArrayUtils.isNotEmpty(values)) {
            return values[0];
        }
        return null;
    }

    /**
     * Returns null when the holder field is null or the key has no list. Otherwise it copies the
     * list into a new String array; a non-String element would make toArray throw
     * ArrayStoreException.
     */
    public String[] getFlexibleValues(String key) {
        if (flexibleAttr == null) {
            return null;
        }
        List valueList = this.flexibleAttr.get().get(key);
        if (valueList == null) {
            return null;
        }
        return (String[]) valueList.toArray(new String[valueList.size()]);
    }

    /**
     * Appends rather than replaces. After setFlexibleValue("k","a") and then
     * setFlexibleValue("k","b"), getFlexibleValues("k") gives ["a","b"] and getFlexibleValue("k")
     * gives "a".
     */
    public void setFlexibleValue(String key, String value) {
        List valueList = this.flexibleAttr.get().get(key);
        if (valueList == null) {
            valueList = new ArrayList();
            this.flexibleAttr.put(key, valueList);
        }
        valueList.add(value);
        // Puts the list again after adding, so the change goes through the holder's put and is not
        // only a change to the list object.
        this.flexibleAttr.put(key, valueList);
    }

    /**
     * @return yes or no
     */
    public boolean hasStyle() {
        // True when at least one style is stored.
        return !styleMap.get().getAllStyles().isEmpty();
    }

    /**
     * style名iterator
     *
     * @return style名iterator
     */
    public Iterator getStyleNameIterator() {
        return styleMap.get().getAllStyles().keySet().iterator();
    }

    /**
     * 返回名称为name的Style对象
     *
     * @param name 名称
     * @return Style对象
     */
    public Style getStyle(String name) {
        // A miss on a name without ".." returns null, while a miss on a name with ".." falls back
        // to getStyle4HalfName, which never returns null there.
        Style style = styleMap.get().getAllStyles().get(name);
        if (style == null && name != null && name.contains("..")) {
            // 名称中含有 ".." 时按半名查找
            style = getStyle4HalfName(name);
        }
        return style;
    }

    /**
     * Compares each stored key with the requested name after replacing ".." with "." in both. For
     * example, "a..b" matches the key "a.b". The first match is returned through getStyle. With no
     * match it returns the shared NameStyle instance instead of null.
     */
    private Style getStyle4HalfName(String name) {
        Iterator iterator = getStyleNameIterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (key != null && key.replace("..", ".").equals(name.replace("..", "."))) {
                return getStyle(key);
            }
        }
        return NameStyle.getInstance();
    }

    /**
     * 设置名字为name的style.
     *
     * @param name  name
     * @param style Style对象， 传入null则抛弃
     */
    public void putStyle(String name, Style style) {
        // A null style removes the name. A non-null style is added only when the name is absent,
        // so an existing entry is kept unchanged.
        StyleMap sm = styleMap.get();
        Map allStyles = sm.getAllStyles();
        if (style == null) {
            allStyles.remove(name);
        } else {
            // 同样名的不再放入, 旧的不变
            if (allStyles.containsKey(name)) {
                return;
            }
            allStyles.put(name, style);
        }
        // Writes the changed map back through the holder after the change made on its own map.
        styleMap.set(sm);
    }

    /**
     * 清空所有Style对象.
     */
    public void clearAllStyle() {
        // Replaces the whole map with a new, empty StyleMap.
        styleMap.set(new StyleMap());
    }

    public boolean isUseOptimizedUPM() {
        return useOptimizedUPM.get();
    }

    public void setUseOptimizedUPM(boolean useOptimizedUPM) {
        this.useOptimizedUPM.set(useOptimizedUPM);
    }

    public String getOptimizedUPMVersion() {
        return optimizedUPMVersion.get();
    }

    public void setOptimizedUPMVersion(String optimizedUPMVersion) {
        this.optimizedUPMVersion.set(optimizedUPMVersion);
    }

    public boolean isUseUniverseDBM() {
        return useUniverseDBM.get();
    }

    public void setUseUniverseDBM(boolean universeDBM) {
        this.useUniverseDBM.set(universeDBM);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies references only, so every holder is cloned below; a new field must be
        // added here or the copy and the original will share it.
        ServerPreferenceConfig serverPreferenceConfig = (ServerPreferenceConfig) super.clone();
        serverPreferenceConfig.mailAddress4log = (ColConf<Collection<String>>) mailAddress4log.clone();

        serverPreferenceConfig.embeddedTableData = (Conf<EmbeddedTableData>) embeddedTableData.clone();
        serverPreferenceConfig.styleMap = (Conf<StyleMap>) styleMap.clone();

        serverPreferenceConfig.writeShortCuts = (Conf<Boolean>) writeShortCuts.clone();
        serverPreferenceConfig.supportGzip = (Conf<Boolean>) supportGzip.clone();

        serverPreferenceConfig.licUseLock = (Conf<Boolean>) licUseLock.clone();

        serverPreferenceConfig.useResServer = (Conf<Boolean>) useResServer.clone();
        serverPreferenceConfig.downChromeFrameInLocal = (Conf<Boolean>) downChromeFrameInLocal.clone();
        serverPreferenceConfig.includeString = (Conf<Boolean>) includeString.clone();
        serverPreferenceConfig.resServerPath = (Conf<String>) resServerPath.clone();
        serverPreferenceConfig.resultSaverClassName = (Conf<String>) resultSaverClassName.clone();
        serverPreferenceConfig.errorTemplate = (Conf<String>) errorTemplate.clone();
        serverPreferenceConfig.jbosswebappname = (Conf<String>) jbosswebappname.clone();
        serverPreferenceConfig.sessionDeadCheckTime = (Conf<Long>) sessionDeadCheckTime.clone();
        serverPreferenceConfig.sessionDeadTime = (Conf<Long>) sessionDeadTime.clone();
        serverPreferenceConfig.sendHeartBeat = (Conf<Boolean>) sendHeartBeat.clone();
        serverPreferenceConfig.hyperlinkAddress = (Conf<String>) hyperlinkAddress.clone();
        serverPreferenceConfig.serverAddress = (Conf<String>) serverAddress.clone();
        serverPreferenceConfig.logCleanAttr = (Conf<FRLogCleanAttr>) logCleanAttr.clone();
        serverPreferenceConfig.flexibleAttr = (MapConf<Map<String, List>>) flexibleAttr.clone();
        serverPreferenceConfig.firstDayOfWeek = (Conf<Integer>) firstDayOfWeek.clone();

        serverPreferenceConfig.useOptimizedUPM = (Conf<Boolean>) useOptimizedUPM.clone();
        serverPreferenceConfig.optimizedUPMVersion = (Conf<String>) optimizedUPMVersion.clone();
        serverPreferenceConfig.useUniverseDBM = (Conf<Boolean>) useUniverseDBM.clone();
        return serverPreferenceConfig;
    }
}
