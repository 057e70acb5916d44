/*
 * Contract for writing a collection of records of type T through a given JDBC connection.
 */
package com.fr.config.submit.hanlder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

public interface SubmitHandler<T> {

    void process(Connection connection, Collection<T> records) throws SQLException;
}
