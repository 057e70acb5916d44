package com.fr.file;

import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Contract of FunctionManager. Functions are addressed by index within getFunctionDefCount.
 */
public interface FunctionManagerProvider extends RemoteXMLFileManagerProvider {

    @Override
    String fileName();

    /**
     * 增加一个函数
     *
     * @param def def
     */
    void addFunctionDef(FunctionDef def);

    /**
     * 获取全部函数数量
     *
     * @return int
     */
    int getFunctionDefCount();

    /**
     * 根据索引获取函数
     *
     * @param index 索引
     * @return 函数
     */
    FunctionDef getFunctionDef(int index);

    /**
     * 根据索引移除函数
     *
     * @param index 索引
     */
    void removeFunctionDef(int index);

    /**
     *  清空所有函数
     */
    void clearAllFunctionDef();

    /**
     * Reads functions.xml content in the tag layout used by writeXML.
     */
    @Override
    void readXML(XMLableReader reader);

    @Override
    void writeXML(XMLPrintWriter writer);

}
