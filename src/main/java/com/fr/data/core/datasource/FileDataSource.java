/*
 * Supplies data by opening a file from the current workspace. The stored path template is resolved
 * against parameters and the result is opened through the workspace resource. The path is kept in
 * a config holder, so it can be read from and written to a FilePath XML element, compared in
 * equals and cloned on its own. Parameters given at construction act as defaults when a call
 * passes none.
 */
package com.fr.data.core.datasource;

import com.fr.base.ParameterHelper;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataSource;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.workspace.WorkContext;

import java.io.InputStream;

public class FileDataSource extends UniqueKey implements DataSource {
	/**
	 * Held in a Conf holder that starts empty; clone gives the copy the holder's own clone.
	 */
	private Conf<String> filePath = Holders.simple("");

	private ParameterProvider[] params;

	public FileDataSource() {
	}

	public FileDataSource(String filePath, ParameterProvider[] pps) {
		setFilePath(filePath);
		params = pps;
	}

	public String getFilePath() {
		return filePath.get();
	}

	public void setFilePath(String filePath) {
		this.filePath.set(filePath);
	}

	public InputStream getSourceStream(ParameterProvider[] parameters) throws Exception {
		// A null parameters array falls back to the constructor's params. A non-null array, even
		// an empty one, replaces them for this call only. The resolved path is opened through
		// whichever workspace WorkContext currently holds, not through java.io directly.
		String path = ParameterHelper.analyze4Templatee(filePath.get(), parameters == null ? params : parameters);
		return WorkContext.getWorkResource().openStream(path);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("FilePath".equals(tagName)) {
				String path = reader.getElementValue();
				if (path != null) {
					// Only a FilePath child element is read. Its value is trimmed, and a missing
					// value leaves the current path as it was.
					setFilePath(path.trim());
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (filePath != null) {
			writer.startTAG("FilePath").textNode(this.getFilePath()).end();
		}
	}

	/**
	 * 判断是否相等.
	 * @param obj 对象.
	 * @return 相等返回真.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof FileDataSource) {
			FileDataSource fds = (FileDataSource) obj;
			// Only the path holders are compared; the parameters play no part.
			return ComparatorUtils.equals(this.filePath, fds.filePath);
		}

		return false;
	}

	public Object clone() throws CloneNotSupportedException {
		FileDataSource fds = (FileDataSource) super.clone();
		// super.clone shares field references, so the path holder is replaced by its own clone;
		// the params array stays shared by both instances.
		fds.filePath = (Conf<String>) this.filePath.clone();
		return fds;
	}
}
