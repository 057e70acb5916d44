/*
 * Base for Entity submit handlers: it provides quote escaping for both id and value and resolves
 * the fine_conf_entity table name, schema-qualified when FineDB sets default_schema.
 */
package com.fr.config.submit.hanlder;

import com.fr.config.entity.Entity;
import com.fr.finedb.FineDBProperties;
import com.fr.general.GeneralUtils;
import com.fr.stable.StringUtils;

public abstract class AbstractEntitySubmitHandler implements SubmitHandler<Entity> {

    /**
     * Id and value are escaped separately, so "it's" becomes "it''s" in either field; both must be
     * non-null, and the entity is mutated in place.
     */
    protected void preHandle(Entity entity){
        assert entity != null;
        if (entity.getId().contains("'")){
            entity.setId(entity.getId().replaceAll("'", "''"));
        }
        if (entity.getValue().contains("'")){
            entity.setValue(entity.getValue().replaceAll("'", "''"));
        }
    }

    /**
     * A default_schema of "conf" gives "conf.fine_conf_entity"; when it is blank the name is
     * returned without a prefix.
     */
    protected String getTableName() {
        String defaultSchema = GeneralUtils.objectToString(FineDBProperties.getInstance().get().getRawProperty("default_schema"));
        if (StringUtils.isNotBlank(defaultSchema)){
            return defaultSchema + "." + "fine_conf_entity";
        }
        return "fine_conf_entity";
    }
}
