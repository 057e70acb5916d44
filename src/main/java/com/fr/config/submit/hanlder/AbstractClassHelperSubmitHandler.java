/*
 * Base for ClassHelper submit handlers: it supplies single-quote escaping of ids and builds the
 * target table name, prefixing it with the FineDB default_schema property when one is set.
 */
package com.fr.config.submit.hanlder;

import com.fr.config.entity.ClassHelper;
import com.fr.finedb.FineDBProperties;
import com.fr.general.GeneralUtils;
import com.fr.stable.StringUtils;

public abstract class AbstractClassHelperSubmitHandler implements SubmitHandler<ClassHelper>{

    /**
     * Doubles every single quote in the id, so "a'b" becomes "a''b"; it changes the passed object
     * in place and needs a non-null id.
     */
    protected void preHandle(ClassHelper classHelper){
        assert classHelper != null;
        if (classHelper.getId().contains("'")){
            classHelper.setId(classHelper.getId().replaceAll("'", "''"));
        }
    }

    /**
     * With default_schema "conf" this yields "conf.fine_conf_classname"; a blank value gives the
     * bare table name.
     */
    protected String getTableName() {
        String defaultSchema = GeneralUtils.objectToString(FineDBProperties.getInstance().get().getRawProperty("default_schema"));
        if (StringUtils.isNotBlank(defaultSchema)){
            return defaultSchema + "." + "fine_conf_classname";
        }
        return "fine_conf_classname";
    }
}
