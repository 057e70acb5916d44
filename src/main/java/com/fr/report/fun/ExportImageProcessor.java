/*
 * Plugin contract for exporting a report worker as image files, either returning the files or
 * mailing them with a completion callback.
 */
package com.fr.report.fun;

import com.fr.plugin.injectable.SpecialLevel;
import com.fr.stable.fun.Level;
import com.fr.stable.fun.mark.Immutable;

import java.io.File;
import java.util.List;

public interface ExportImageProcessor<T> extends Level, Immutable{
	String XML_TAG = SpecialLevel.ExportImageProcessor.getTagName();

	/*
	 * 当前处理器的最低API版本
	 */
	int CURRENT_LEVEL = 1;

	/**
	 * 这个方法用于执行动态导出图片,也用于同时发邮件,
	 * @param wb 			报表Worker
	 * @param imageFilePath 图片路径参数
	 * @return 图片文件
	 * @throws Exception
	 */
	List<File> exportImage(T wb, String imageFilePath) throws Exception;

	/**
	 * The Callback type arguments fix the callback to take the file list first and a single file
	 * second.
	 */
	void exportImageWithEmail(T wb, File temporaryFile, List<File> fileList, String email, Callback<List<File>, File> callback) throws Exception;

	/**
	 * 导出图片完成之后的回调接口
	 */
	interface Callback<U, V>{
        void callback(U u, V v);
    }
}
