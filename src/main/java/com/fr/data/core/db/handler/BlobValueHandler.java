/*
 * Fetches one binary cell on demand by re-running the delegate's stored query on a fresh
 * connection. execute steps the result set forward row times, then readBytes reads column col. Any
 * failure is logged and turned into null. The result set, statement and connection are closed in
 * reverse order of opening, whether or not the read succeeds.
 */
package com.fr.data.core.db.handler;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.ExecuteValueHandler;
import com.fr.log.FineLoggerFactory;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * BlobDelegate 延迟取数时使用: 重新执行查询, 读取第 row 行第 col 列(都从1计)的二进制数据.
 * 由 BlobDelegate 按类名加载.
 */
public class BlobValueHandler implements ExecuteValueHandler<byte[], BlobDelegate> {

    public BlobValueHandler() {
    }

    @Override
    public byte[] execute(BlobDelegate delegate) {
        if (delegate == null || delegate.conn == null || delegate.sql == null) {
            return null;
        }
        Connection connection = null;
        Statement statement = null;
        ResultSet rs = null;
        try {
            connection = delegate.conn.createConnection();
            statement = connection.createStatement();
            rs = statement.executeQuery(delegate.sql);
            // Calls next row times, so row 3 advances three rows; a result with fewer rows returns
            // null.
            for (int i = 0; i < delegate.row; i++) {
                if (!rs.next()) {
                    return null;
                }
            }
            return readBytes(rs, delegate.col);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        } finally {
            DBUtils.close(rs);
            DBUtils.close(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 按 Blob 读取, 驱动不支持时按字节数组读取
     */
    private byte[] readBytes(ResultSet rs, int col) throws SQLException {
        Blob blob;
        try {
            blob = rs.getBlob(col);
        } catch (SQLException e) {
            // Drivers that reject getBlob for this column fall back to getBytes.
            return rs.getBytes(col);
        }
        // Blob positions start at 1, and the length is cast to int so the whole value is read into
        // one array.
        return blob == null ? null : blob.getBytes(1, (int) blob.length());
    }
}
