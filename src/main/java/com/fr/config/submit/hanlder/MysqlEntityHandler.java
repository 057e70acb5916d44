/*
 * Writes Entity rows into fine_conf_entity as one multi-row INSERT, and adds backslash doubling
 * for id and value on top of the base quote escaping.
 */
package com.fr.config.submit.hanlder;

import com.fr.config.entity.Entity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

public class MysqlEntityHandler extends AbstractEntitySubmitHandler {

    @Override
    public void process(Connection connection, Collection<Entity> entities) throws SQLException {
        // With no entities nothing is sent, because a VALUES clause with no row groups would not
        // be valid SQL.
        if (entities.isEmpty()){
            return;
        }
        // The table name is written without any schema prefix here.
        StringBuilder sql = new StringBuilder("insert into ").append("fine_conf_entity").append(" values ");
        int total = entities.size();
        int count = 0;
        // Two entities produce "(?,?),(?,?)", with the separator added only while count is below
        // total.
        for (int i = 0; i < total; i++) {
            sql.append("(?,?)");
            count++;
            if (count != total ){
                sql.append(",");
            }
        }
        // all rows go into a single multi-row insert, executed after the last one is bound
        try (PreparedStatement statement = connection.prepareStatement(sql.toString())){
            // A single running index covers all placeholders, so the second entity binds to
            // parameters 3 and 4.
            int index = 1;
            for (Entity entity:entities) {
                statement.setString(index++, entity.getId());
                statement.setString(index++, entity.getValue());
            }
            statement.execute();
        }
    }

    @Override
    protected void preHandle(Entity entity){
        super.preHandle(entity);
        if (entity.getId().contains("\\")){
            entity.setId(entity.getId().replaceAll("\\\\", "\\\\\\\\"));
        }
        if (entity.getValue().contains("\\")){
            entity.setValue(entity.getValue().replaceAll("\\\\","\\\\\\\\"));
        }
    }
}
