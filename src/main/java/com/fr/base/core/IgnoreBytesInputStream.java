package com.fr.base.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 实现忽略某些字节
 */
public class IgnoreBytesInputStream extends FilterInputStream {

    /**
     * Terminating sequence. Neither it nor any byte after it is ever returned.
     */
    private byte[] ignore;
    //下标从0开始
    private int index = -1;
    /**
     * Bytes read ahead while matching a possible start of the sequence. store[current..index] are
     * still to be returned; index == -1 means the buffer is empty.
     */
    private int current;
    private int[] store;

    private boolean end = false;

    /**
     * Creates a <code>FilterInputStream</code>
     * by assigning the  argument <code>in</code>
     * to the field <code>this.in</code> so as
     * to remember it for later use.
     *
     * @param in the underlying input stream, or <code>null</code> if
     *           this instance is to be created without an underlying stream.
     * @param ignore 遇到即结束读取的字节序列
     */
    public IgnoreBytesInputStream(InputStream in, byte[] ignore) {
        super(in);

        // A null sequence is rejected here. An empty one makes read() pass straight through to the
        // underlying stream.
        if (ignore == null) {
            throw new NullPointerException("ignore is not null");
        }

        this.ignore = ignore;
        this.store = new int[ignore.length];
    }

    /**
     * 读下一个字节，遇到忽略序列时结束
     * @return 下一个字节，结束时返回-1
     * @exception IOException 读不到内容
     */
    @Override
    public int read() throws IOException {
        if (ignore == null || ignore.length == 0) {
            return in.read();
        }

        if (end) {
            return -1;
        }

        // Buffered look-ahead bytes are replayed before anything new is read from the stream.
        if (this.current <= index) {
            int temp = store[this.current++];
            if (temp != (ignore[0] & 0xFF)) {
                return temp;
            }

            //判断是否多缓存中有中断子的符号
            int k = this.current;
            // Checks whether the rest of the buffer continues the sequence from this byte. On the
            // first mismatch, the byte is returned as ordinary data.
            while (k <= index) {
                if (store[k++] != (ignore[k - this.current] & 0xFF)) {
                    return temp;
                }
            }

            // Shifts the candidate match down to store[0], then reads from the stream to try to
            // complete it.
            for (int i = this.current - 1; i <= index; i++) {
                store[i - (this.current - 1)] = store[i];
            }

            index = index - (this.current - 1);

            this.current = 0;

            int off = index - this.current + 1;
            for (int i = off; i < ignore.length; i++) {
                int value = in.read();
                if (value != (ignore[i] & 0xFF)) {
                    store[i] = value;
                    index = i;
                    return store[this.current++];
                }

                store[i] = value;
                index = i;
            }

            //判断结束
            //1,尾部清空
            //2,忽略无用
            this.end = true;
            // Drains the underlying stream so the bytes after the sequence are consumed and
            // discarded.
            checkEnd();
            return -1;
        } else {
            // Once the buffer is fully replayed, it is reset to empty.
            if (this.current > index) {
                index = -1;
                this.current = 0;
            }

            int temp = in.read();
            int i = 0;
            if (temp != (ignore[i] & 0xFF)) {
                return temp;
            }

            store[i++] = temp;
            if (i == ignore.length) {
                end = true;
                checkEnd();
                return -1;
            }

            // Keeps reading while bytes match the sequence; a full match ends the stream.
            for (; (temp = in.read()) == (ignore[i] & 0xFF); i++) {
                //下标从零开始
                if (i == ignore.length - 1) {
                    //到尾部
                    end = true;
                    checkEnd();
                    return -1;
                }

                store[i] = temp;
            }

            // After a partial match, the mismatching byte is buffered with the matched prefix so
            // all of them are replayed. End of stream inside a partial match is buffered the same
            // way, so the prefix is returned as ordinary data.
            if (temp != -1) {
                store[i] = temp;
                index = i;
            } else {
                //忽略序列未读完流就结束了
                store[i] = temp;
                index = i;
            }

            return store[this.current++];
        }
    }

    /*
     * 读完后面剩余的内容
     */
    private void checkEnd() throws IOException {
        int temp;
        while ((temp = in.read()) != -1); 
    }

    /**
     * Reads up to <code>byte.length</code> bytes of data from this
     * input stream into an array of bytes. This method blocks until some
     * input is available.
     *
     * @param      b   the buffer into which the data is read.
     * @return     the total number of bytes read into the buffer, or
     *             <code>-1</code> if there is no more data because the end of
     *             the stream has been reached.
     * @exception  IOException  if an I/O error occurs.
     */
    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Reads up to <code>len</code> bytes of data from this input stream
     * into an array of bytes. If <code>len</code> is not zero, the method
     * blocks until some input is available; otherwise, no
     * bytes are read and <code>0</code> is returned.
     *
     * @param      b     the buffer into which the data is read.
     * @param      off   the start offset in array <code>b</code>
     *                   at which the data is written.
     * @param      len   the maximum number of bytes to read.
     * @return     the total number of bytes read into the buffer, or
     *             <code>-1</code> if there is no more data because the end of
     *             the stream has been reached.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.IOException
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return 0;
        }

        // An IOException on the first byte propagates. Later IOExceptions are swallowed, and the
        // bytes already copied are counted and returned.
        int c = read();
        if (c == -1) {
            return -1;
        }

        b[off] = (byte)c;

        int i = 1;
        try {
            for (; i < len ; i++) {
                c = read();
                if (c == -1) {
                    break;
                }

                b[off + i] = (byte)c;
            }
        } catch (IOException e) {
            //已读到的字节照常返回
        }

        return i;
    }

    /**
     * Returns an estimate of the number of bytes that can be read (or
     * skipped over) from this input stream without blocking by the next
     * invocation of a method for this input stream. The next invocation
     * might be the same thread or another thread.  A single read or skip of this
     * many bytes will not block, but may read or skip fewer bytes.
     *
     * @return     an estimate of the number of bytes that can be read (or skipped
     *             over) from this input stream without blocking.
     * @exception  IOException  if an I/O error occurs.
     */
    @Override
    public int available() throws IOException {
        // Subtracts the sequence length because those bytes are never returned: 10 available with
        // a 4-byte sequence reports 6.
        return Math.max(0, in.available() - ignore.length);
    }
}
