/*
 * Inserts Entity id/value pairs with a single reusable two-placeholder statement executed as a
 * batch, into the optionally schema-qualified fine_conf_entity table.
 */
package com.fr.config.submit.hanlder;

import com.fr.config.entity.Entity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

public class NormalEntityHandler extends AbstractEntitySubmitHandler{

    @Override
    public void process(Connection connection, Collection<Entity> entities) throws SQLException {
        // No statement is prepared when there is nothing to write.
        if (entities.isEmpty()){
            return;
        }
        String tableName = getTableName();
        StringBuilder sql = new StringBuilder("insert into ").append(tableName)
                .append(" values ")
                .append("(?,?)");
        try (PreparedStatement statement = connection.prepareStatement(sql.toString())){
            // Each addBatch captures the pair just bound, so three entities queue three inserts,
            // which go out together in executeBatch.
            for (Entity entity : entities) {
                statement.setString(1, entity.getId());
                statement.setString(2, entity.getValue());
                statement.addBatch();
            }
            statement.executeBatch();
        }

    }
}
