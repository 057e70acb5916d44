/*
 * Implements the preset style manager on configuration holders: named styles sit in an XML-capable
 * map holder and the current style name in a simple holder, while the style being edited, the map
 * service keys and the map type flag are plain fields. One instance is cached in a static field
 * and obtained from ConfigContext, and an environment change clears that cache so the next lookup
 * fetches again. The two script source methods build a script tag from the stored key of one map
 * service at a time and then blank that key.
 */
package com.fr.base;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.xml.XmlMapConf;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 预置样式管理
 */
public class ChartPreStyleServerManager extends Configuration implements XMLReadable, XMLWriter, ChartPreStyleManagerProvider{
	private static final String XML_TAG = "ChartPreStyleServerManager";
	private static final String CHART_STYLE_FILE_NAME = "chartPreStyle.xml";
	private static ChartPreStyleManagerProvider styleManager = null;
	private XmlMapConf<Map<String, XMLable>> preStyleMap;
	private Conf<String> currentStyle;
	private Object styleEditing;
	/**
	 * Starts with exactly these two entries, each empty; the key setters only overwrite entries
	 * already present.
	 */
	private HashMap gisMapKeys = new HashMap() {{
		put("baiduKey", "");
		put("googleKey", "");
	}};
	/**
	 * true selects the Baidu source and false the Google source; see getBaiduSource and
	 * getGoogleSource.
	 */
	private boolean gisType = true;
	
	public ChartPreStyleServerManager(){
		preStyleMap = XmlHolders.map(new ListMap(), String.class, XMLable.class);
		currentStyle = Holders.simple("");
	}

	static {
		// Registered once when the class loads, so each later environment change empties the
		// cached instance.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			@Override
			public void envChanged() {
				ChartPreStyleServerManager.envChanged();
			}
		});
	}
	
	/**
	 * 唯一实例
	 * 
	 * @return 唯一实例
	 */
	public synchronized static ChartPreStyleServerManager getInstance() {
		// The cast holds because getProviderInstance only ever fetches a
		// ChartPreStyleServerManager.
		return (ChartPreStyleServerManager)getProviderInstance();
	}
	
	/**
	 * Synchronized on the class like envChanged, so a reset and a fetch cannot interleave.
	 */
	public static synchronized ChartPreStyleManagerProvider getProviderInstance() {
		if (styleManager == null) {
			styleManager = ConfigContext.getConfigInstance(ChartPreStyleServerManager.class);
		}
		return styleManager;
	}
	
	private synchronized static void envChanged() {
		styleManager = null;
	}
	
	/**
	 * putPreStyle
	 * 
	 * @param styleName 样式名
	 * @param style 样式
	 */
	public void putPreStyle(String styleName, Object style){
		this.preStyleMap.put(styleName, style);
	}
		
	/**
	 * 设置当前样式
	 * 
	 * @param styleName 样式名
	 */	
	public void setCurrentStyle(String styleName){
		this.currentStyle.set(styleName);
	}
	
	/**
	 * 获取当前样式
	 * 
	 * @return 当前样式
	 */
	public String getCurrentStyle(){
		return this.currentStyle.get();
	}
	
	/**
	 * Kept as a plain field, not in a holder like the style map and current name.
	 */
	@Override
	public void setStyleEditing(Object styleEditing) {
		this.styleEditing = styleEditing;
	}
	
	@Override
	public Object getStyleEditing() {
		return this.styleEditing;
	}

	/**
	 * names
	 * 
	 * @return 样式map值
	 */
	@Override
	public Iterator names(){
		return preStyleMap.get().keySet().iterator();
	}

	/**
	 * get
	 * 
	 * @param key 标示号
	 * @return 对应标示号的style
	 */
	@Override
	public Object getPreStyle(Object key){
		return preStyleMap.get(key);
	}
	
	/**
	 * containsName
	 * 
	 * @param obj 标示号
	 * @return 是否包含标示为obj的样式
	 */		
	@Override
    public boolean containsName(Object obj){
		return preStyleMap.get().containsKey(obj);
	}
	
	/**
	 * getdefaultPreStyle
	 * 
	 * @return 当前样式
	 */
	@Override
	public Object getDefaultPreStyle(){
		// Looks up the style stored under the current style name.
		return this.getPreStyle(this.getCurrentStyle());
	}
	
	/**
	 * 清除所有的预置样式
	 */
	@Override
	public void clearPreStyles(){
		preStyleMap.clear();
	}
	
	/**
	 * 文件名
	 * 
	 * @return  文件名
	 */
	@Override
	public String fileName(){
		return CHART_STYLE_FILE_NAME;
	}
	
	/**
	 * 读取
	 * 
	 * @return false
	 */
	@Override
	public boolean readXMLFile(){
		// Always reports false.
		return false;
	}

	/**
	 * 获取百度key和谷歌key的Map
	 * 
	 * @return map
	 */
	@Override
    public HashMap getGisMapKeys() {
		return gisMapKeys;
	}
	
	/**
	 * 获取百度key
	 * 
	 * @return String
	 */
    @Override
	public String getBaiduKey() {
    	// Falls back to an empty string only if the entry has been removed from the map.
    	if (gisMapKeys.containsKey("baiduKey")) {
    		return (String) gisMapKeys.get("baiduKey");
    	}
		return "";
	}

    /**
	 * 设置百度key
	 */
    @Override
	public void setBaiduKey(String key) {
		if (gisMapKeys.containsKey("baiduKey")) {
			gisMapKeys.put("baiduKey", key);
		}
	}

    /**
	 * 获取谷歌key
	 * 
	 * @return String
	 */
    @Override
	public String getGoogleKey() {
    	if (gisMapKeys.containsKey("googleKey")) {
    		return (String) gisMapKeys.get("googleKey");
    	}
		return "";
	}

    /**
	 * 设置谷歌key
	 */
    @Override
	public void setGoogleKey(String key) {
		if (gisMapKeys.containsKey("googleKey")) {
			gisMapKeys.put("googleKey", key);
		}
	}

	/**
	 * 获取百度地图脚本源
	 *
	 * @return 百度地图脚本源
	 */
	@Override
	public String getBaiduSource(){
		String baiduKey = this.getBaiduKey();
		// Yields an empty string when the key is blank or the map type is Google; e.g. with a key
		// set and gisType true the first call gives the tag, and a second call finds the key
		// blanked and gives an empty string.
		if (StringUtils.isBlank(baiduKey) || gisType == false) {
			return "";
		}
		String src = "http://api.objMap.baidu.com/api?v=2.0&ak=" + baiduKey;
		String script = "<script type=\"text/javascript\" src=\"" + src + "\"></script>";
		//生成脚本后就把Key值清空
		this.setBaiduKey("");
		return script;
	}

    public void setPreStyleMap(Map<String, XMLable> preStyleMap) {
        this.preStyleMap.set(preStyleMap);
    }

    public String findBaiduSource() {
        return this.getBaiduSource();
    }


    public String findGoogleSource() {
        return this.getGoogleSource();
    }


    /**
	 * 获取谷歌地图脚本源
	 *
	 * @return 谷歌地图脚本源
	 */
	@Override
	public String getGoogleSource(){
		String googleKey = this.getGoogleKey();
		// The reverse switch of getBaiduSource: only a non-blank key with gisType false produces a
		// tag, after which the key is blanked as well.
		if (StringUtils.isBlank(googleKey) || gisType == true) {
			return "";
		}
		String src = "http://maps.googleapis.com/maps/api/js?key=" + googleKey + "&sensor=false";
		String script = "<script type=\"text/javascript\" src=\"" + src + "\"></script>";
		//生成脚本后就把Key值清空
		this.setGoogleKey("");
		return script;
	}
	
	/**
	 * 设置地图类型
	 * 
	 * @param value 地图类型
	 */
	public void setGisType(boolean value) {
		gisType = value;
	}


    public void writerPreChartStyle() {

	}
	
	/**
	 * 清空预置样式后从输入流读取
	 * 
	 * @param templateStream 文件流
	 * @throws Exception 异常
	 */
	@Override
	public void readFromInputStream(InputStream templateStream) throws Exception {
		// Works on this instance.
		this.clearPreStyles();
		// Parses the stream only after the clear, so styles from an earlier read are not kept
		// alongside the new ones.
		XMLTools.readInputStreamXML(this, templateStream);
	}


    @Override
    public void readXML(XMLableReader reader) {
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
    }

    @Override
    public String getNameSpace() {
        return XML_TAG;
    }
}
