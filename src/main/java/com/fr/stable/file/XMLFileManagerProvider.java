package com.fr.stable.file;

import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

import java.io.InputStream;
import java.io.Serializable;

/**
 * 服务端文件管理对象 (注意实现序列化)
 * 
 *
 */
public interface XMLFileManagerProvider extends XMLWriter, XMLReadable, Serializable {
	/**
	 * The mark string is the interface's simple name.
	 */
	public final static String MARK_STRING = "XMLFileManagerProvider";

	/**
	 * 文件名称
	 * @return 文件名称
	 */
	public String fileName();

	/**
	 * 直接读取 构造的文件对象(注意NAME)
	 * @return 是否读取成功
	 */
	public boolean readXMLFile();

	/**
	 * 从输入流读取配置文件
	 * @param in 输入流
	 * @exception Exception e
	 */
	public void readFromInputStream(InputStream in) throws Exception;

}
