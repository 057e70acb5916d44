/*
 * Extracts bundled classpath resources into the JVM temp directory and clears out earlier
 * leftovers that have the same name prefix and suffix. The temp directory is read from
 * java.io.tmpdir when the class loads. If the directory has vanished, it is rebuilt before
 * extraction. Deletion matches on a case-insensitive prefix and suffix and looks only at files
 * directly inside the temp directory. Suffixes ending in ".jar" are never deleted.
 */
package com.fr.file;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CommonUtils;
import com.fr.third.org.apache.commons.io.FileUtils;
import com.fr.third.org.apache.commons.io.IOCase;
import com.fr.third.org.apache.commons.io.filefilter.FileFilterUtils;
import com.fr.third.org.apache.commons.io.filefilter.IOFileFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.util.Collection;
import java.util.Iterator;

import sun.security.action.GetPropertyAction;

public abstract class TmpFileUtils {

    /**
     * The temp directory is resolved once when the class loads. It may be replaced later by
     * checkTmpDir if the directory is removed.
     */
    private static File tmpdir = initTmpDir();

    private static final File FONT_TMP_FILE = new File("+~JF.tmp");
    private static final File BYTEBUDDY_ATTACHER_TMP_FILE = new File("byteBuddyAttacher.jar");
    private static final File BYTEBUDDY_AGENT_TMP_FILE = new File("byteBuddyAgent.jar");
    private static final File EHCACHE_TMP_FILE = new File("ehcache_auto_created.diskstore");

    /**
     * Each of these names is split at its first dot into a prefix and a suffix for cleanup. The
     * two jar entries have the suffix ".jar", so the guard in cleanUpTmpFiles skips them and only
     * the font and ehcache leftovers are deleted.
     */
    private static final File[] TMP_FILES = new File[]{FONT_TMP_FILE, BYTEBUDDY_AGENT_TMP_FILE, BYTEBUDDY_ATTACHER_TMP_FILE, EHCACHE_TMP_FILE};

    private TmpFileUtils() {
    }

    public static void cleanUpInnerTmpFiles() {
        for (File f : TMP_FILES) {
            String p = f.getName();
            int loc = p.indexOf('.');
            String name = p.substring(0, loc);
            // The suffix keeps its dot. For example, "ehcache_auto_created.diskstore" gives the
            // prefix "ehcache_auto_created" and the suffix ".diskstore".
            String suffix = p.substring(loc);
            cleanUpTmpFiles(name, suffix, tmpdir);
        }
    }

    /**
     * 1. 创建临时文件
     * 2. dirtyTemFile为true时清理之前残留的同名临时文件
     */
    public static String createTmpFile(Class<?> clazz, String realFile, String suffix, boolean dirtyTemFile) throws Exception {
        try (InputStream in = clazz.getResourceAsStream(realFile + suffix)) {
            // A resource that is missing from the classpath gives null and writes nothing. A temp
            // directory that cannot be recreated throws IOException instead.
            if (in == null || !checkTmpDir()) {
                return null;
            }

            if (dirtyTemFile) {
                cleanUpTmpFiles(realFile, suffix, tmpdir);
            }

            // createTempFile puts a generated part between the prefix and the suffix, so later
            // cleanups catch this file by its prefix and suffix.
            File tmp = File.createTempFile(realFile, suffix);
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                byte[] bytes = new byte[1024];
                int len = -1;

                while ((len = in.read(bytes)) != -1) {
                    out.write(bytes, 0, len);
                }
            } finally {
                // The file is marked for deletion at JVM exit in finally, so it is removed at
                // shutdown even if the copy fails partway through.
                tmp.deleteOnExit();
            }

            return tmp.getAbsolutePath();
        }
    }

    private static boolean checkTmpDir() throws IOException {
        if (!tmpdir.exists()) {
            // The directory is re-resolved and created again only when it no longer exists. If it
            // is still missing after that, the method throws instead of returning false.
            tmpdir = initTmpDir();

            if (!tmpdir.exists()) {
                throw new IOException("failed to create tmp dir");
            }
        }

        return true;
    }

    private static File initTmpDir() {
        // The system property is read through a privileged action, so the lookup also works under
        // a security manager.
        File result = new File(AccessController.doPrivileged(new GetPropertyAction("java.io.tmpdir")));

        FineLoggerFactory.getLogger().info("Temp file path :{}", result.getAbsolutePath());
        CommonUtils.mkdirs(result);

        return result;
    }


    private static void cleanUpTmpFiles(String realFile, String suffix, File tmpdir) {
        cleanUpTmpFiles(realFile, suffix, tmpdir, null);
    }

    private static void cleanUpTmpFiles(String realFile, String suffix, File tmpdir, IOFileFilter... ioFileFilters) {
        //防止误删:jar结尾的不删除
        if (filterSuffix(suffix)) {
            return;
        }

        // Only the last name segment of realFile is used as the prefix, so a resource path such as
        // "/x/font" matches temp files that start with "font".
        IOFileFilter first = FileFilterUtils.prefixFileFilter(new File(realFile).getName(), IOCase.INSENSITIVE);
        IOFileFilter second = FileFilterUtils.suffixFileFilter(suffix, IOCase.INSENSITIVE);
        IOFileFilter filter = FileFilterUtils.and(first, second);
        if (ArrayUtils.isNotEmpty(ioFileFilters)) {
            IOFileFilter temp = FileFilterUtils.and(ioFileFilters);
            filter = FileFilterUtils.and(filter, temp);
        }
        // Passing a null directory filter means subdirectories are not searched. Only files
        // directly inside the temp directory are removed.
        Collection<File> files = FileUtils.listFiles(tmpdir, filter, null);

        Iterator iterator = files.iterator();

        while (iterator.hasNext()) {
            File file = (File) iterator.next();
            file.delete();
        }

    }

    private static boolean filterSuffix(String suffix) {
        return suffix.equals(".jar");
    }
}
