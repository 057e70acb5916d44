/*
 * Chooses the SubmitHandler that writes Entity rows for a given JDBC driver class name.
 */
package com.fr.config.submit;

import com.fr.config.entity.Entity;
import com.fr.config.submit.hanlder.MysqlEntityHandler;
import com.fr.config.submit.hanlder.NormalEntityHandler;
import com.fr.config.submit.hanlder.OracleEntityHandler;
import com.fr.config.submit.hanlder.SubmitHandler;

public class EntityHandlers {

    public static SubmitHandler<Entity> getHandler(String driverClass){
        if (driverClass == null){
            return new NormalEntityHandler();
        }
        // Matching ignores case, so "com.mysql.cj.jdbc.Driver" selects the MySQL handler; mysql
        // wins over oracle, and null or other names fall back to the normal handler.
        if (driverClass.toLowerCase().contains("mysql")){
            return new MysqlEntityHandler();
        }
        if (driverClass.toLowerCase().contains("oracle")){
            return new OracleEntityHandler();
        }
        return new NormalEntityHandler();
    }
}
