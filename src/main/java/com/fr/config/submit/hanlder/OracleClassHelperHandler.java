/*
 * Inserts ClassHelper rows one statement per row in a JDBC batch, behaving like the normal handler
 * apart from the uppercase SQL keywords and using the schema-aware table name.
 */
package com.fr.config.submit.hanlder;

import com.fr.config.entity.ClassHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

public class OracleClassHelperHandler extends AbstractClassHelperSubmitHandler{

    @Override
    public void process(Connection connection, Collection<ClassHelper> classHelpers) throws SQLException {
        // Returns before preparing anything when the collection is empty.
        if (classHelpers.isEmpty()){
            return;
        }
        String tableName = getTableName();
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(tableName)
                .append(" VALUES (?,?)");
        try (PreparedStatement statement = connection.prepareStatement(sql.toString())){
            // Both placeholders are rebound on every pass; addBatch queues the row, and the whole
            // batch runs after the loop.
            for (ClassHelper classHelper : classHelpers) {
                statement.setString(1, classHelper.getId());
                statement.setString(2, classHelper.getClassName());
                statement.addBatch();
            }
            statement.executeBatch();
        }

    }
}
