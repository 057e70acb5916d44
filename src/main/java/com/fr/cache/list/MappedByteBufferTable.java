/*
 * Stores a table column by column: each column is a MappedByteBufferList that writes to its own
 * randomly named file inside one directory made per table under the cache provider's directory.
 * The cache provider's memory budget is split evenly into the page size of each column, and values
 * are added and read per column by index. clear releases every column and then deletes the
 * directory.
 */
package com.fr.cache.list;

import com.fr.general.ManagerFactory;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * MappedByteBuffer实现的table，按列存储
 *
 */
public class MappedByteBufferTable {
    private static final String FILE_PREFIX = "MBB_Column";
    private static final String DIR_PREFIX = "DATA";
    private transient List[] mappedByteBufferLists = null;
    private File diskDirectory = null;
    /**
     * The field initializer runs before the constructor body, so this budget is already set when
     * the page size is computed.
     */
    private int MEM_SIZE = ManagerFactory.getCacheProvider().getMaxMemSize();

    public MappedByteBufferTable(int columnCount) {
        this.mappedByteBufferLists = new MappedByteBufferList[columnCount];
        this.diskDirectory = getCacheDirectory();
        int pageSize = 3145727;
        // For example, a budget of 30,000,000 bytes over 3 columns gives each column a
        // 10,000,000-byte page.
        if (columnCount > 0) {
            pageSize = this.MEM_SIZE / columnCount;
        }
        for (int i = 0; i < mappedByteBufferLists.length; i++) {
            File file = new File(this.diskDirectory, generateRandomFileName(FILE_PREFIX));
            this.mappedByteBufferLists[i] = new MappedByteBufferList(file, pageSize);
        }
    }

    /**
     * The random UUID suffix keeps file and directory names from clashing between tables and
     * columns.
     */
    private String generateRandomFileName(String prefix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append("_");
        sb.append(UUID.randomUUID().toString());
        return sb.toString();
    }

    public int getAssignLength(int columnIdx) {
        return mappedByteBufferLists[columnIdx].size();
    }

    public void addValueAt(int columnIdx, Object value) {
        this.mappedByteBufferLists[columnIdx].add(value);
    }

    public Object getValueAt(int columnIdx, int rowIdx) {
        // Only the column index is checked here; rowIdx is passed on to the list as it is.
        if (columnIdx < columnCount() && columnIdx >= 0) {
            return this.mappedByteBufferLists[columnIdx].get(rowIdx);
        }
        FineLoggerFactory.getLogger().error("Index out of bounds");
        return null;
    }

    public int columnCount() {
        return this.mappedByteBufferLists.length;
    }

    public int rowCount() {
        // Reads only column 0's length; columns filled unevenly can differ, and getAssignLength
        // reports each column separately.
        return this.mappedByteBufferLists[0].size();
    }

    public void clear() {
        if (this.mappedByteBufferLists != null) {
            for (int i = 0; i < this.mappedByteBufferLists.length; i++) {
                if (this.mappedByteBufferLists[i] != null) {
                    this.mappedByteBufferLists[i].clear();
                }
            }
        }
        // If deleting the directory fails, it is marked for deletion at JVM exit and a localized
        // warning is logged.
        if (this.diskDirectory != null && !StableUtils.deleteFile(this.diskDirectory)) {
            this.diskDirectory.deleteOnExit();
            FineLoggerFactory.getLogger().error(InterProviderFactory.getProvider().getLocText("Fine-Engine_WARNING_Fail_to_Delete_Cache_File"));
        }
    }

    private File getCacheDirectory() {
        if (this.diskDirectory == null) {
            this.diskDirectory = new File(ManagerFactory.getCacheProvider().getCacheDirectory(), generateRandomFileName(DIR_PREFIX));
            StableUtils.mkdirs(this.diskDirectory);
        }
        return this.diskDirectory;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.clear();
    }

}
