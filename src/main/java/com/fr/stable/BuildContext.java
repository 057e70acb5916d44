/*
 * Keeps the classpath location of the build properties file in one shared static field that
 * getBuildFilePath reads and setBuildFilePath replaces.
 */
package com.fr.stable;

/**
 * 编译信息: 记录编译属性文件(版本号, 分支等)在类路径中的位置
 */
public class BuildContext {

    private static final String DEFAULT_BUILD_FILE_PATH = "/com/fr/stable/build.properties";

    private static volatile String buildFilePath = DEFAULT_BUILD_FILE_PATH;

    private BuildContext() {
    }

    /**
     * 编译属性文件的类路径, 以"/"开头
     *
     * @return 路径
     */
    public static String getBuildFilePath() {
        return buildFilePath;
    }

    /**
     * 设置编译属性文件的类路径, 为空时不修改
     *
     * @param path 路径
     */
    public static void setBuildFilePath(String path) {
        // Null or empty input keeps the current path.
        if (StringUtils.isNotEmpty(path)) {
            buildFilePath = path;
        }
    }
}
