/*
 * Stores log cache records as JSON files under the system temp directory, with one folder per
 * record type. storeData picks a file for the type, creates it if needed, merges the record into
 * the file's existing text and rewrites the whole file. readDatas walks each type folder and
 * returns that folder's files as one list, and destory removes the whole tree. Per-type write
 * counts and current file names live in two concurrent maps, and all three public methods are
 * synchronized on the instance.
 */
package com.fr.intelli.record.substitute.components.impl;

import com.fr.general.CommonIOUtils;
import com.fr.intelli.record.substitute.LogCacheConstants;
import com.fr.intelli.record.substitute.bean.LogCacheData;
import com.fr.intelli.record.substitute.components.LogCacheStore;
import com.fr.intelli.record.substitute.exception.MissingLogCachePathException;
import com.fr.intelli.record.substitute.util.JsonListFormatter;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CommonUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LogCacheFileStore implements LogCacheStore {

    /**
     * Name of the system property whose value is the base directory for the cache.
     */
    public static final String TMP_KEY = "java.io.tmpdir";

    /**
     * 用来记录每个目录已写入的数据条数，每10次更换写入文件
     */
    private Map<String, Integer> countMap;

    /**
     * Holds the current file name, without extension, for each type. Like countMap it exists only
     * in memory, so a new store instance starts new files.
     */
    private Map<String, String> fileNameMap;


    public LogCacheFileStore() {
        this.countMap = new ConcurrentHashMap<String, Integer>();
        this.fileNameMap = new ConcurrentHashMap<String, String>();
    }

    /**
     * Records that are null or fail valiate() are skipped. Because each call reads, merges and
     * rewrites the same file, calls must not interleave.
     */
    @Override
    public synchronized void storeData(LogCacheData logCacheData) throws Exception {
        if (logCacheData != null && logCacheData.valiate()) {
            // Choosing the path also advances the type's write counter, so it must run exactly
            // once per stored record.
            File targetFile = new File(formatCachePath(logCacheData.getType()));
            // Creates any missing parent directories, which the FileOutputStream in storeDataTo
            // needs.
            initFileIfAbsent(targetFile);
            String content = readDataFrom(targetFile);
            storeDataTo(JsonListFormatter.handle(logCacheData.getData(), content), targetFile);
        }
    }

    /**
     * Each entry directly under the root becomes one list. Every file below that entry becomes one
     * record, with its full text as data and the entry's name as type. A failure is logged, and
     * the lists gathered so far are returned.
     */
    @Override
    public synchronized Set<List<LogCacheData>> readDatas() throws Exception {
        Set<List<LogCacheData>> dataList = new HashSet<List<LogCacheData>>();
        try {
            List<File> typeDirs = collectSonDir(new File(getCacheRootDir()));
            if (!typeDirs.isEmpty()) {
                for (File typeDir : typeDirs) {
                    List<File> files = collectFiles(typeDir);
                    List<LogCacheData> data = new ArrayList<LogCacheData>();
                    for (File file : files) {
                        String type = typeDir.getName();
                        LogCacheData item = new LogCacheData(readDataFrom(file), type);
                        data.add(item);
                    }
                    dataList.add(data);
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return dataList;
    }

    /**
     * Errors are logged, not thrown. The counters survive, so later writes reuse the current file
     * name and recreate the file.
     */
    @Override
    public synchronized void destory() {
        try {
            CommonIOUtils.deleteFile(new File(getCacheRootDir()));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * FileOutputStream truncates the file, so json must be the complete new content. A single
     * write may consume only part of the buffer, hence the loop. force(true) pushes the data and
     * metadata to the device.
     */
    private void storeDataTo(String json, File targetFile) throws Exception {
        try (FileOutputStream fos = new FileOutputStream(targetFile);
             FileChannel channel = fos.getChannel()
        ) {
            ByteBuffer buffer = ByteBuffer.wrap(json.getBytes(StandardCharsets.UTF_8));
            while (buffer.hasRemaining()) {
                channel.write(buffer);
            }
            channel.force(true);
        }
    }

    private String readDataFrom(File targetFile) throws Exception {
        if (null != targetFile && targetFile.exists()) {
            return CommonIOUtils.inputStream2String(new FileInputStream(targetFile));
        }
        return "";
    }

    /**
     * Returns true only when the file already existed. Otherwise it creates the parent directories
     * and an empty file, then returns false.
     */
    private boolean initFileIfAbsent(File file) throws IOException {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return true;
        }

        File extendPath = file.getParentFile();
        if (extendPath != null) {
            if (!extendPath.exists()) {
                extendPath.mkdirs();
            }
        }
        file.createNewFile();

        return false;
    }

    /**
     * Lists the immediate entries of dir except .DS_Store, or nothing if dir is missing. Entries
     * are not restricted to directories.
     */
    private List<File> collectSonDir(File dir) {
        List<File> target = new ArrayList<File>();
        if (dir.exists() && dir.isDirectory()) {
            target.addAll(Arrays.asList(dir.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    if (!StringUtils.equals(pathname.getName(), LogCacheConstants.IGNORE_FILE_IN_MACOS)) {
                        return true;
                    }
                    return false;
                }
            })));
        }
        return target;
    }

    /**
     * Collects every file below dir at any depth, skipping .DS_Store entries.
     */
    private List<File> collectFiles(File dir) {
        List<File> result = new ArrayList<File>();
        searchAllFilesTo(dir, result, new FileFilter() {
            public boolean accept(File pathname) {
                if (!StringUtils.equals(pathname.getName(), LogCacheConstants.IGNORE_FILE_IN_MACOS)) {
                    return true;
                }
                return false;
            }
        });
        return result;
    }

    /**
     * Works depth-first: directories recurse, files are added to bucket, and paths that do not
     * exist are ignored.
     */
    private void searchAllFilesTo(File dir, List<File> bucket, FileFilter fileFilter) {
        if (dir.exists()) {
            if (dir.isDirectory()) {
                File[] sons = dir.listFiles(fileFilter);
                if (ArrayUtils.isEmpty(sons)) {
                    return;
                }
                for (File son : sons) {
                    searchAllFilesTo(son, bucket, fileFilter);
                }
            } else {
                bucket.add(dir);
            }
        }
    }

    /**
     * The path is root/type/name.json. Trace: call 1 finds no count, then stores 1 and a new name.
     * Calls 2 to 10 see counts 1 to 9 and raise them to 10. Call 11 sees 10, where 10 % 10 == 0,
     * so it picks a new name and stores 11. Each file therefore gets 10 records.
     */
    private String formatCachePath(String type) {
        final int STEP = 10;
        Integer count = countMap.get(type);
        if (count == null) {
            countMap.put(type, 1);
            String fileName = formatFileName();
            fileNameMap.put(type, fileName);
            return CommonUtils.pathJoin(getCacheRootDir(), type, fileName) + ".json";
        }
        /**
         * 每10次写操作，进行重新选择写入文件
         */
        if (count % STEP == 0) {
            fileNameMap.put(type, formatFileName());
        }
        countMap.put(type, count + 1);
        return CommonUtils.pathJoin(getCacheRootDir(), type, fileNameMap.get(type)) + ".json";
    }

    /**
     * A timestamp prefix plus a random UUID keeps names distinct within the same hour.
     */
    private String formatFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-hh");
        return sdf.format(new Date()) + "-" + UUID.randomUUID().toString();
    }

    /**
     * Resolved from java.io.tmpdir on every call and URL-decoded as UTF-8. If decoding fails, this
     * is logged at debug level and the raw path is used. An empty property throws
     * MissingLogCachePathException.
     */
    private String getCacheRootDir() {
        String path = System.getProperty(TMP_KEY);
        if (StringUtils.isEmpty(path)) {
            throw new MissingLogCachePathException();
        }
        try {
            path = URLDecoder.decode(path, "UTF-8");
        } catch (Exception e) {
            FineLoggerFactory.getLogger().debug(e.getMessage(), e);
        }
        return CommonUtils.pathJoin(path, LogCacheConstants.CACHE_PATH);
    }
}
