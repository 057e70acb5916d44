/*
 * Names of the database tables that hold stored Entity, ClassHelper and XmlEntity records.
 */
package com.fr.config.constant;

public class TableConstant {

    /**
     * 实现了Entity的表
     */
    public static final String ENTITY = "fine_conf_entity";

    /**
     * 实现了ClassHelper的表
     */
    public static final String CLASSHELPER = "fine_conf_classname";

    /**
     * 实现了XmlEntity的表
     */
    public static final String XMLENTITY = "fine_conf_xmlentity";

}
