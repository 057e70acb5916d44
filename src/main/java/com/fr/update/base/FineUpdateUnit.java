/*
 * Prepares and reads the on-disk update folder under assist/update. Each construction runs init,
 * which copies update.zip out of the first jar in lib whose name contains fine-third (unless
 * update.zip is already in the folder) and then unzips it into the folder. read walks each non-zip
 * entry of that folder as a task directory and parses its update.properties into an
 * UpdateTaskAttr, while delete removes the whole folder. read and delete are synchronized on the
 * instance, so they do not interleave on the same unit.
 */
package com.fr.update.base;

import com.fr.general.IOUtils;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Z升级单元, 负责进行Z升级工作
 *
 * 加载lib下[*fine-third*.jar]中的升级包为Z升级单元
 * 其中[update.zip]为存放所有升级任务的压缩包
 * 利用zip包与update文件夹进行初始化
 */
public class FineUpdateUnit implements UpdateUnit {
    /**
     * 加载[lib]路径下特定pattern的jar文件对升级文件夹进行初始化
     */
    private static final String LIB_PATH = "lib";
    /**
     * FR升级路径
     */
    private static final String UPDATE_PATH = StableUtils.pathJoin("assist", "update");
    /**
     * 升级任务包
     *
     * update.zip
     */
    private static final String UPDATE_ZIP = "update.zip";
    /**
     * read uses this suffix to skip the extracted update.zip itself; any entry whose name ends in
     * these letters is left out.
     */
    private static final String ZIP = "zip";
    /**
     * 用于匹配jar文件名
     */
    private static final String SOURCE_FILE = "fine-third";
    /**
     * 升级任务属性
     */
    public static final String UPDATE_PROPERTIES = "update.properties";

    /**
     * Every construction runs init, so each factory call may extract and unzip again.
     */
    private FineUpdateUnit() throws IOException {
        init();
    }

    /**
     * 获取当前升级单元, 若不存在对应升级文件夹则初始化
     *
     * @return  当前升级单元
     * @throws  IOException IO
     */
    public static FineUpdateUnit makeIfAbsent() throws IOException {
        // This builds a new unit on every call. init skips copying from the jar when update.zip is
        // already present, but it still unzips it.
        return new FineUpdateUnit();
    }

    /**
     * 获取当前升级单元, 若存在则销毁并新建
     *
     * @return  当前升级单元
     * @throws  IOException IO
     */
    public static FineUpdateUnit makeNew() throws IOException {
        // When the folder exists, a throwaway unit is built only to call delete on it. Building
        // that unit runs init first, so delete also clears whatever that init unzipped.
        if (exist()) {
            new FineUpdateUnit().delete();
        }
        // The folder, and the zip inside it, are gone at this point, so this unit extracts
        // update.zip from the jar again.
        return new FineUpdateUnit();
    }

    private static boolean exist() {
        return ResourceIOUtils.exist(UPDATE_PATH);
    }

    private void init() throws IOException {
        String[] files = ResourceIOUtils.list(LIB_PATH, new Filter<String>() {
            @Override
            public boolean accept(String filePathAbsolute) {
                return filePathAbsolute.contains(SOURCE_FILE);
            }
        });

        // Only the first listed match in lib is used. With no match, init does nothing and logs
        // nothing.
        if (files != null && files.length > 0) {
            String file = files[0];
            String libFile = StableUtils.pathJoin(LIB_PATH, file);
            if (!ResourceIOUtils.exist(libFile)) {
                throw new FileNotFoundException(libFile);
            }
            String updateZip = StableUtils.pathJoin(UPDATE_PATH, UPDATE_ZIP);
            // Extraction from the jar is skipped when update.zip is already in the update folder.
            if (!ResourceIOUtils.exist(updateZip)) {
                String libPath = ResourceIOUtils.getRealPath(libFile);
                // 从jar中取出升级任务包
                try (ZipFile zipFile = new ZipFile(libPath)) {
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        String entryName = entry.getName();
                        // Only an entry named update.zip at the jar's root, compared ignoring
                        // case, is copied. Directories and nested paths such as a/update.zip do
                        // not match.
                        if (!entry.isDirectory() && entryName.equalsIgnoreCase(UPDATE_ZIP)) {
                            ResourceIOUtils.write(updateZip, zipFile.getInputStream(entry));
                        }
                    }
                }
            }

            // This is checked again because the jar may hold no update.zip, which leaves nothing
            // to unzip. That case is only logged at debug level.
            if (ResourceIOUtils.exist(updateZip)) {
                String outPath = ResourceIOUtils.getRealPath(UPDATE_PATH);
                String updateZipPath = ResourceIOUtils.getRealPath(updateZip);
                IOUtils.unzip(new File(updateZipPath), outPath);
            } else {
                if (FineLoggerFactory.getLogger().isDebugEnabled()) {
                    FineLoggerFactory.getLogger().debug("[Resource] Update zip create failed.");
                }
            }
        }
    }

    /**
     * 读取升级任务配置, 任务包文件夹下的同名升级文件信息
     *
     * @return 任务详情
     */
    @Override
    public synchronized List<UpdateTaskAttr> read() {
        List<UpdateTaskAttr> attrList = new ArrayList<>(8);
        String[] taskPaths = ResourceIOUtils.list(UPDATE_PATH, new Filter<String>() {
            @Override
            public boolean accept(String filePathAbsolute) {
                return !filePathAbsolute.endsWith(ZIP);
            }
        });
        // A null listing is treated as empty, so read returns an empty list rather than failing.
        for (String path : taskPaths == null ? new String[0] : taskPaths) {
            String taskPath = StableUtils.pathJoin(UPDATE_PATH, path);
            String propPath = StableUtils.pathJoin(taskPath, UPDATE_PROPERTIES);
            // A folder without update.properties and bytes that readProp cannot load both give
            // null. Such folders are logged and skipped, not returned.
            UpdateTaskAttr attr = !ResourceIOUtils.exist(propPath) ? null : UpdateTaskAttr.readProp(
                    ResourceIOUtils.readBytes(propPath)
            );
            if (attr == null) {
                FineLoggerFactory.getLogger().error("[Resource] --- read {}'s attr failed ---", propPath);
            } else {
                // sourcePath is set here rather than in readProp, so each attr records the task
                // folder joined under UPDATE_PATH.
                attr.setSourcePath(taskPath);
                attrList.add(attr);
            }
        }
        return attrList;
    }

    @Override
    public String getPath() {
        return UPDATE_PATH;
    }

    @Override
    public synchronized boolean delete() {
        return ResourceIOUtils.delete(UPDATE_PATH);
    }

}
