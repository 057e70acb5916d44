/*
 * Batch-inserts Entity id/value pairs into the fine_conf_entity table, prefixed by default_schema
 * when one is configured, with one parameterised INSERT reused for every row.
 */
package com.fr.config.submit.hanlder;

import com.fr.config.entity.Entity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

public class OracleEntityHandler extends AbstractEntitySubmitHandler{

    @Override
    public void process(Connection connection, Collection<Entity> entities) throws SQLException {
        // An empty collection leaves the connection untouched.
        if (entities.isEmpty()){
            return;
        }
        String tableName = getTableName();
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(tableName)
                .append(" VALUES (?,?)");
        try (PreparedStatement statement = connection.prepareStatement(sql.toString())){
            // Every entity rebinds parameters 1 and 2 and is queued with addBatch; executeBatch
            // sends them all at once.
            for (Entity entity : entities) {
                statement.setString(1, entity.getId());
                statement.setString(2, entity.getValue());
                statement.addBatch();
            }
            statement.executeBatch();
        }
    }
}
