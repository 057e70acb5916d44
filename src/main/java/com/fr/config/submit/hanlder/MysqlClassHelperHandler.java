/*
 * Writes ClassHelper rows into fine_conf_classname as one multi-row INSERT, and extends the base
 * escaping with backslash doubling for ids.
 */
package com.fr.config.submit.hanlder;

import com.fr.config.entity.ClassHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

public class MysqlClassHelperHandler extends AbstractClassHelperSubmitHandler{

    @Override
    public void process(Connection connection, Collection<ClassHelper> classHelpers) throws SQLException {
        // Returning early avoids producing "insert into ... values " with no row groups, which is
        // not valid SQL.
        if (classHelpers.isEmpty()){
            return;
        }
        // Here the table name is written unqualified rather than taken from getTableName.
        StringBuilder sql = new StringBuilder("insert into ").append("fine_conf_classname").append(" values ");
        int total = classHelpers.size();
        int count = 0;
        // For three rows this appends "(?,?),(?,?),(?,?)": a comma follows each group except the
        // last.
        for (int i = 0; i < total; i++) {
            sql.append("(?,?)");
            count++;
            if (count != total ){
                sql.append(",");
            }
        }
        // all rows go into a single multi-row insert, executed after the last one is bound
        try (PreparedStatement statement = connection.prepareStatement(sql.toString())){
            // Parameter indexes run on across rows, so row n (counting from 1) binds its id at
            // 2n-1 and its class name at 2n.
            int index = 1;
            for (ClassHelper classHelper:classHelpers) {
                statement.setString(index++, classHelper.getId());
                statement.setString(index++, classHelper.getClassName());
            }
            statement.execute();
        }
    }

    @Override
    protected void preHandle(ClassHelper classHelper){
        super.preHandle(classHelper);
        if (classHelper.getId().contains("\\")){
            classHelper.setId(classHelper.getId().replaceAll("\\\\","\\\\\\\\"));
        }
    }
}
