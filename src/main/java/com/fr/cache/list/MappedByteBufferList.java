/*
 * Keeps a list of serialized objects in a byte page in memory and, each time the page fills,
 * appends the whole page to a file through a newly mapped region, so the list can grow past what
 * the heap holds. add writes each object's bytes at the next logical offset and records the
 * object's length and start offset. get uses those two records to gather the bytes from the file
 * mapping, the page, or both, and then deserializes them. A logical offset below total_size lies
 * in the file at the same position, and a higher one lies in page at that offset minus total_size.
 */
package com.fr.cache.list;

import com.fr.log.FineLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.AbstractList;

public class MappedByteBufferList extends AbstractList {

    private MappedByteBuffer mapped_read;//mapped_read用于读
    private MappedByteBuffer mapped_write;//mapped_write用于写
    private int pageoffset = 0;//pageoffset==pageSize时刷新到硬盘，并清空为0
    private int pageSize = 3145727;//每页大小默认3M
    /**
     * Only ever grows by pageSize, so it is always a multiple of pageSize and is also the logical
     * offset of page[0].
     */
    private int total_size;//已刷到硬盘的总大小
    private int count = 0;//list尺寸
    private IntList size_array;//记录每个对象的大小,默认长度2000
    /**
     * Holds count+1 entries: entry i is the start offset of object i and entry i+1 is its end, so
     * objects of 5 and 8 bytes give 0, 5, 13.
     */
    private IntList index_array;//记录每个对象的起始位置
    private File cacheFile = null;
    /**
     * Opened lazily by initFileChannel on the first flush or disk read, and closed and set to null
     * by clear.
     */
    private FileChannel fc;
    /**
     * Bytes not yet flushed; only positions below pageoffset hold data.
     */
    private byte[] page;

    public MappedByteBufferList(File file, int pageSize) {
        this.pageSize = pageSize;
        page = new byte[this.pageSize];
        this.size_array = new IntList(2000);
        this.index_array = new IntList(2001);
        // Seeding 0 lets the first object start at offset 0 and lets add always read
        // index_array.get(count) as the next start.
        this.index_array.add(0);
        this.cacheFile = file;
    }

    /**
     * Returns at once for null; otherwise force() writes the mapping's changes to the file, then
     * clear() resets position and limit inside a privileged block, and an exception there is
     * logged rather than thrown.
     */
    public static void un_map(final MappedByteBuffer buffer) {
        if (buffer == null) {
            return;
        }
        buffer.force();
        AccessController.doPrivileged(new PrivilegedAction() {

            @Override
            public Object run() {
                try {
                    buffer.clear();
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
                return null;
            }
        });
    }

    @Override
    public boolean add(Object object) {
        try {
            //每次add object的时候，将对象序列化为字节放到page中，page满了就写到硬盘
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            byte[] b = baos.toByteArray();
            // The strict < sends an object that exactly fills the page to the else branch, so a
            // full page is always flushed before add returns.
            if (pageoffset + b.length < pageSize) {
                for (int i = 0; i < b.length; i++) {
                    page[pageoffset++] = b[i];
                }
            } else {
                // Copies byte by byte so an object can straddle a flush: with pageSize 10,
                // pageoffset 7 and a 5-byte object, bytes go to page[7..9], the page is flushed
                // (total_size 10, pageoffset 0), and the last 2 bytes go to page[0..1]; an object
                // longer than pageSize flushes more than once here.
                for (int i = 0; i < b.length; i++) {
                    page[pageoffset++] = b[i];
                    if (pageoffset >= pageSize) {
                        if (mapped_write != null) {
                            mapped_write.clear();
                            un_map(mapped_write);
                            mapped_write = null;
                        }
                        initFileChannel();
                        // Maps pageSize bytes starting at the current end of the file, which
                        // extends the file, and copies the whole page there.
                        mapped_write = fc.map(FileChannel.MapMode.READ_WRITE, fc.size(), pageSize);
                        mapped_write.put(page);
                        pageoffset = 0;
                        total_size += pageSize;
                        // The read mapping covers only the old total_size, so it is dropped here
                        // and readWhenHasCache maps the new length on the next get.
                        if (mapped_read != null) {
                            mapped_read.clear();
                            un_map(mapped_read);
                            mapped_read = null;
                        }
                    }
                }
            }
            // Length and end offset are recorded only after all bytes are placed, so size() and
            // get never see an object that is half written.
            size_array.add(count, b.length);
            index_array.add(count + 1, index_array.get(count) + b.length);
            count++;
            return true;
        } catch (Exception e) {
            // Serialization and mapping failures are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object get(int index) {
        //根据记录的起始位置和大小读出对象的字节并反序列化
        try {
            // The buffer is sized from the recorded length, and end is exclusive.
            byte[] byteArr = new byte[size_array.get(index)];
            int end = index_array.get(index) + size_array.get(index);//右边界
            if (this.total_size == 0)//如果硬盘大小是0，说明全部对象都在内存
            {
                return readWhenNoCache(index, end, byteArr);
            } else//如果硬盘不是0，需要判断是不是在硬盘或者在内存或者部分在内存部分在硬盘
            {
                return readWhenHasCache(index, end, byteArr);
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Chooses one of three cases by comparing the object's start and end with the flushed size;
     * for the object at 7..12 with total_size 10, bytes 7..9 come from mapped_read and 10..11 come
     * from page[0..1].
     */
    private Object readWhenHasCache(int index, int end, byte[] byteArr) throws IOException, ClassNotFoundException {
        int j = 0;
        initFileChannel();
        if (mapped_read == null) {
            // Maps only the flushed range, read-only; add sets this to null after each flush so
            // that it is remapped here.
            mapped_read = fc.map(FileChannel.MapMode.READ_ONLY, 0, this.total_size);
        }
        if (end <= fc.size())//对象在硬盘上
        {
            for (int i = index_array.get(index); i < end; i++, j++) {
                byteArr[j] = mapped_read.get(i);
            }
        } else if (end > this.total_size && index_array.get(index) < this.total_size)//对象有一部分在内存,一部分在硬盘
        {
            for (int i = index_array.get(index); i < fc.size(); i++, j++) {
                byteArr[j] = mapped_read.get(i);
            }
            for (int i = this.total_size; i < end; i++, j++) {
                byteArr[j] = page[i - this.total_size];
            }
        } else//对象完全在内存
        {
            for (int i = index_array.get(index); i < end; i++, j++) {
                byteArr[j] = page[i - this.total_size];
            }
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(byteArr);
        ObjectInputStream ois = new ObjectInputStream(bais);
        return ois.readObject();
    }

    /**
     * With nothing flushed, a logical offset is the same as an index into page.
     */
    private Object readWhenNoCache(int index, int end, byte[] byteArr) throws IOException, ClassNotFoundException {
        int j = 0;
        for (int i = index_array.get(index); i < end; i++, j++) {
            byteArr[j] = page[i];
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(byteArr);
        ObjectInputStream ois = new ObjectInputStream(bais);
        return ois.readObject();
    }

    /**
     * Opens the file read-write, which creates it if it does not exist, and rethrows an
     * IOException unchecked.
     */
    private void initFileChannel() {
        if (fc == null) {
            try {
                fc = new RandomAccessFile(cacheFile, "rw").getChannel();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public int size() {
        return this.count;
    }

    @Override
    public void clear() {
        this.size_array = null;
        if (mapped_read != null) {
            mapped_read.clear();
            un_map(mapped_read);
            mapped_read = null;
        }
        if (mapped_write != null) {
            mapped_write.clear();
            un_map(mapped_write);
            mapped_write = null;
        }
        pageoffset = 0;
        if (fc != null) {
            try {
                fc.close();
                fc = null;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        page = null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.clear();
    }

}
