/*
 * Picks the SubmitHandler that writes ClassHelper rows, based on the JDBC driver class name.
 */
package com.fr.config.submit;

import com.fr.config.entity.ClassHelper;
import com.fr.config.submit.hanlder.MysqlClassHelperHandler;
import com.fr.config.submit.hanlder.NormalClassHelperHandler;
import com.fr.config.submit.hanlder.OracleClassHelperHandler;
import com.fr.config.submit.hanlder.SubmitHandler;

public class ClassHelperHandlers {

    public static SubmitHandler<ClassHelper> getHandler(String driverClass){
        if (driverClass == null){
            return new NormalClassHelperHandler();
        }
        // The name is lowercased before matching, and mysql is tested before oracle, so a name
        // containing both gets the MySQL handler; null or unmatched names get the normal batch
        // handler.
        if (driverClass.toLowerCase().contains("mysql")){
            return new MysqlClassHelperHandler();
        }
        if (driverClass.toLowerCase().contains("oracle")){
            return new OracleClassHelperHandler();
        }
        return new NormalClassHelperHandler();
    }
}
