/*
 * Base class for file-backed data sets. It owns the path holder that subclasses read and write,
 * while its own createDataModel and getFilePath return null until a subclass overrides them.
 */
package com.fr.data.impl;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

/**
 * 目录文件数据集的配置。
 */
public class FileTableData extends AbstractParameterTableData  {

	/**
	 * Protected, so subclasses such as ExcelTableData read, set and clone it directly. Defaults to
	 * an empty path.
	 */
	protected Conf<String> filePath = Holders.simple("");

	/**
	 * 解析数据得到 DataModel.
	 * 
	 * @param ca
	 *            report计算环境
	 * @return 模型
	 */
	@Override
    public DataModel createDataModel(Calculator ca) {
		return null;
	}

	/**
	 * 获取文件路径
	 * 
	 * @return 返回文件路径
	 */
	public String getFilePath() {
		return null;
	}
}
