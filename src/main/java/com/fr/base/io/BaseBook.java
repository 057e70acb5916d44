package com.fr.base.io;

import com.fr.data.TableDataSource;
import com.fr.stable.xml.XMLVersion;

import java.io.OutputStream;

/**
 * 一本帐簿
 * <br>
 * 一般是指相当于以一个文件的概念来看的文件实体：
 * 比如一个模板，一个表单等等
 *
 */
public interface BaseBook extends AttrMark, TableDataSource {

    /**
     * 获取设计器版本号
     *
     * @return 设计器版本号
     */
    String getDesignerVersion();

    /**
     * 获取设计器版本号
     *
     * @return 设计器的版本号
     * @deprecated 使用 getDesignerVersion()
     */
    @Deprecated
     String getXMLDesignerVersion();

    /**
     * 设置设计器的版本号
     *
     * @param xmlDesignerVersion 设计器的版本号
     */
     void setDesignerVersion(String xmlDesignerVersion);

    /**
     * 返回模板Id, 空则没有
     *
     * @return 模板Id
     */
     String getTemplateID();


    /**
     * 将自己TemplateId设置为别人的TemplateId
     *
     * @param templateID 模板Id
     */
     void setTemplateID(String templateID);

    /**
     * 获取打开模式
     *
     * @return 首选打开模式, html 或者 flash
     */
     int getPreviewType();

    /**
     * 设置首选打开模式
     *
     * @param previewType 首选打开模式, html 或者 flash
     */
     void setPreviewType(int previewType);

     XMLVersion getXmlVersion();

     void setXmlVersion(XMLVersion xmlVersion);

    /**
     * 输出本体到out中去
     *
     * @param out 文件流
     *
     * @throws Exception 关闭失败之类的
     */
     boolean export(OutputStream out) throws Exception;


     String suffix();

}
