/*
 * Writes ClassHelper rows through one two-parameter INSERT run as a JDBC batch, targeting the
 * table from getTableName, so it is schema-qualified when a default schema is set.
 */
package com.fr.config.submit.hanlder;

import com.fr.config.entity.ClassHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

public class NormalClassHelperHandler extends AbstractClassHelperSubmitHandler{

    @Override
    public void process(Connection connection, Collection<ClassHelper> classHelpers) throws SQLException {
        // An empty collection sends no statement at all.
        if (classHelpers.isEmpty()){
            return;
        }
        String tableName = getTableName();
        StringBuilder sql = new StringBuilder("insert into ").append(tableName)
                .append(" values ")
                .append("(?,?)");
        try (PreparedStatement statement = connection.prepareStatement(sql.toString())){
            // Parameters 1 and 2 are overwritten for each row; addBatch records the current
            // values, and executeBatch sends all queued rows once the loop ends.
            for (ClassHelper classHelper : classHelpers) {
                statement.setString(1, classHelper.getId());
                statement.setString(2, classHelper.getClassName());
                statement.addBatch();
            }
            statement.executeBatch();
        }

    }
}
