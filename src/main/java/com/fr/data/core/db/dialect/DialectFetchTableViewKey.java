/*
 * Lists the views in one catalog and schema as TableProcedure objects. The class is both the key
 * and its own executor, through the KEY singleton.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.base.DialectResultKey;
import com.fr.data.core.db.dialect.base.Executor;
import com.fr.log.FineLoggerFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取数据库中所有视图的方言调用执行者
 */
public class DialectFetchTableViewKey extends DialectResultKey<TableViewParameter, TableProcedure[]> implements Executor{
	public static final DialectFetchTableViewKey KEY = new DialectFetchTableViewKey();

	@Override
	public TableProcedure[] execute(TableViewParameter para, Dialect dialect) {
		ResultSet rs = null;
		List<TableProcedure> list = new ArrayList<TableProcedure>();
		try {
			Connection con = para.getConnection();
			DatabaseMetaData dbMetaData = con.getMetaData();
			String[] view = new String[] {"VIEW"};
			try {
				// The pattern "%" matches every name and the type filter {"VIEW"} limits results
				// to views; if the retry also fails, the outer catch handles it.
				rs = dbMetaData.getTables(para.getCatalog(), para.getSchema(),
						"%", view);
			} catch (SQLException e1) {
				// 首次获取失败时再重试一次
				rs = dbMetaData.getTables(para.getCatalog(), para.getSchema(),
						"%", view);
			}
			while (rs.next()) {
				// In JDBC getTables results, columns 2, 3 and 4 are the schema, the table name and
				// the table type.
				list.add(new TableProcedure(rs.getString(2), rs.getString(3),
						rs.getString(4), dialect));
			}
		} catch (SQLException e) {
			// Only the message is logged, and the views read so far are still returned, so the
			// result is never null but may be empty or partial; the connection itself is left open
			// for the caller.
			FineLoggerFactory.getLogger().error(e.getMessage());
		} finally {
			DBUtils.close(rs);
		}
		return list.toArray(new TableProcedure[list.size()]);
	}
}
