/*
 * Supplies data by fetching a URL. The stored URL template is resolved against parameters and read
 * over a URLConnection with a fixed connect timeout and a configurable read timeout. The whole
 * response is read as UTF-8 text, trimmed, and returned as an in-memory byte stream, so the caller
 * reads from memory rather than from the connection. URL and read timeout are kept in config
 * holders. Both are written to and read from a single URL element, compared in equals and cloned
 * separately.
 */
package com.fr.data.core.datasource;

import com.fr.base.ParameterHelper;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.general.data.DataSource;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class URLDataSource extends UniqueKey implements DataSource {
	private Conf<String> url = Holders.simple("");
	private ParameterProvider[] params;
	/**
	 * Connect timeout of 50000 ms, which is 50 seconds; it is not configurable.
	 */
	private static final int TIME_OUT = 50000;
	/**
	 * Default read timeout of 900000 ms, which is 15 minutes. readXML also uses it when the
	 * attribute is absent.
	 */
	private static final int TIME_OUT_READ = 900000;
	private Conf<Integer> readTimeout = Holders.simple(TIME_OUT_READ);

	public URLDataSource() {
	}

	public URLDataSource(String url, ParameterProvider[] pps) {
		setUrl(url);
		params = pps;
	}

	public String getUrl() {
		return url.get();
	}

	public void setUrl(String url) {
		this.url.set(url);
	}

	public int getReadTimeout() {
		return readTimeout.get();
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout.set(readTimeout);
	}

	public InputStream getSourceStream(ParameterProvider[] parameters) throws Exception {
		// The given parameters overwrite the stored ones, including with null, and stay in place
		// for later calls. FileDataSource only uses them for one call.
		params = parameters;

		return getSourceStream();
	}

	private InputStream getSourceStream() throws Exception {
		// The template is resolved first. A result that is not a valid URL makes new URL throw
		// MalformedURLException out of this method.
		String actUrlString = ParameterHelper.analyze4Templatee(url.get(), params);
		URL dsURL = new URL(actUrlString);
		URLConnection conn = dsURL.openConnection();
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(getReadTimeout());

		InputStream in_withcoding = conn.getInputStream();
		// The whole body is read as UTF-8 and trimmed. For example, a body of "\n[1,2]\n" yields
		// the UTF-8 bytes of "[1,2]".
		String result = IOUtils.inputStream2String(in_withcoding, "UTF-8").trim();
		return new ByteArrayInputStream(result.getBytes("UTF-8"));
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("URL".equals(tagName)) {
				String urlValue = reader.getElementValue();
				if (urlValue != null) {
					setUrl(urlValue.trim());
				}
				// The readTimeout attribute is read whenever a URL element is seen, even when its
				// text is null. A missing attribute restores the 900000 ms default.
				setReadTimeout(reader.getAttrAsInt("readTimeout", TIME_OUT_READ));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (url != null) {
			// Writes the timeout as an attribute and the unresolved template as the text, which is
			// the shape readXML reads back.
			writer.startTAG("URL").attr("readTimeout", getReadTimeout()).textNode(url.get()).end();
		}
	}

	/**
	 * 是否相等.
	 * 
	 * @param obj 对象
	 * @return 相等返回真.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof URLDataSource) {
			URLDataSource uds = (URLDataSource) obj;
			// Two sources are equal only when both the URL holders and the read-timeout holders
			// compare equal; parameters are ignored.
			return ComparatorUtils.equals(this.url, uds.url)
					&& ComparatorUtils.equals(this.readTimeout, uds.readTimeout);
		}

		return false;
	}

	public Object clone() throws CloneNotSupportedException {
		URLDataSource uds = (URLDataSource) super.clone();
		// super.clone copies references, so both holders are replaced by their clones; params
		// stays shared.
		uds.url = (Conf<String>) this.url.clone();
		uds.readTimeout = (Conf<Integer>) this.readTimeout.clone();
		return uds;
	}
}
