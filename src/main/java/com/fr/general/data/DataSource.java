package com.fr.general.data;

import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLable;

import java.io.InputStream;

/**
 * 数据来源(文件, 网址等), 按参数给出数据的输入流
 */
public interface DataSource extends XMLable {

    /**
     * @param parameters 参数, 用于替换地址中的参数
     * @return 数据的输入流
     * @throws Exception 打开出错
     */
    InputStream getSourceStream(ParameterProvider[] parameters) throws Exception;

    /**
     * Redeclared as public so a source can be copied through this interface; Object.clone itself
     * is protected.
     */
    Object clone() throws CloneNotSupportedException;
}
