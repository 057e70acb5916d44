/*
 * Holds binary column data in one of two ways: bytes and a Blob given up front, or a connection,
 * SQL, row and column from which the bytes are loaded on first use. Loading goes through a handler
 * that is created by reflection from a class name when the class initializes. executeData stores
 * the handler's bytes and wraps them in a read-only in-memory Blob. Because the Blob field is
 * transient, a deserialized copy keeps only the bytes, and getBlob then runs the handler again.
 */
package com.fr.data.core.db.handler;

import com.fr.data.core.db.ExecuteValueHandler;
import com.fr.data.impl.Connection;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.types.ValueGetter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * 用来存blob数据。
 */
public class BlobDelegate implements ValueGetter<byte[]>, Serializable{


    /**
     * Stays null if the reflective creation fails; the error is logged, and loading then does
     * nothing.
     */
    private static ExecuteValueHandler<byte[], BlobDelegate> handler ;

    private transient Blob blob;

    private  byte[] value;

    /**
     * Package-private coordinates used by the lazy-loading constructor; this class itself only
     * stores them.
     */
    Connection conn;
    String sql;
    int row, col;

    static {
        try {
            handler = (ExecuteValueHandler<byte[], BlobDelegate>) StableUtils.classForName("com.fr.data.core.db.handler.BlobValueHandler").newInstance();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public BlobDelegate(Blob blob, byte[] value) {
        this.blob = blob;
        this.value = value;
    }

    public BlobDelegate(Connection conn, String sql, int row, int col) {
        this.conn = conn;
        this.sql = sql;
        this.row = row;
        this.col = col;
    }

    public Blob getBlob() {
        if (blob == null) {
            executeData();
        }
        return this.blob;
    }

    @Override
    public byte[] getValue() {
        // Loads only when both the bytes and the Blob are null, so a delegate built with a Blob
        // and null bytes returns null here.
        if (value == null && blob == null) {
            executeData();
        }
        return value;
    }

    /**
     * Synchronized so that concurrent first calls do not build the value and Blob at the same
     * time.
     */
    private synchronized void executeData(){
        if(handler == null){
            return;
        }
        value = handler.execute(this);
        // When the handler returns null, value becomes null and any existing Blob is kept.
        if(value != null){
                this.blob = new Blob() {
                    @Override
                    public long length() throws SQLException {
                        return value.length;
                    }

                    @Override
                    public byte[] getBytes(long pos, int length) throws SQLException {

                        // pos is used as a zero-based offset, and the length is clipped to the
                        // bytes remaining: with 10 bytes, pos 4 and length 100, six bytes are
                        // copied.
                        int len = Math.min(length, value.length - (int) pos);
                        byte[] r = new byte[len];

                        System.arraycopy(value, (int)pos, r, 0, len);

                        return r;
                    }

                    @Override
                    public InputStream getBinaryStream() throws SQLException {
                        return new ByteArrayInputStream(value);
                    }

                    // Every operation from here on, except the streams and reads above, throws,
                    // which makes this Blob read-only.
                    @Override
                    public long position(byte[] pattern, long start) throws SQLException {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public long position(Blob pattern, long start) throws SQLException {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public int setBytes(long pos, byte[] bytes) throws SQLException {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public OutputStream setBinaryStream(long pos) throws SQLException {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public void truncate(long len) throws SQLException {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public void free() throws SQLException {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public InputStream getBinaryStream(long pos, long length) throws SQLException {
                        throw new UnsupportedOperationException();
                    }
                };
        }
    }
}
