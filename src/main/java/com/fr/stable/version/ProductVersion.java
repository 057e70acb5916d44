/*
 * Holds a product's name locale key, name, version, level, build time text and minor version, each
 * kept in a Conf holder. The static create overloads fill unspecified values from ProductConstants
 * and read the build time and minor version text from classpath resources. If anything fails while
 * reading, create logs the error and returns null. Equality compares all six values, while
 * hashCode uses only the locale key and name, so equal objects still share a hash.
 */
package com.fr.stable.version;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.general.CommonIOUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.AssistUtils;
import com.fr.stable.ProductConstants;
import com.fr.stable.StringUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 产品信息
 */
public class ProductVersion extends UniqueKey {
    /**
     * A regex-escaped dot for String.split, while VERSION_JOINT_SIGN is the plain dot used to join
     * the parts back.
     */
    public static final String VERSION_SPLIT_SIGN = "\\.";
    public static final String VERSION_JOINT_SIGN = ".";
    /**
     * Placeholder name; the create overloads without a name use nameLocaleKey instead.
     */
    private static final Conf<String> DEFAULT_NAME = Holders.simple("unnamed");
    /**
     * Every value starts as an empty string; the public no-argument constructor leaves all six so,
     * and the five-value constructor leaves minorVersion empty.
     */
    private Conf<String> nameLocaleKey = Holders.simple("");
    private Conf<String> version = Holders.simple("");
    private Conf<String> minorVersion = Holders.simple("");
    private Conf<String> jarTime = Holders.simple("");
    private Conf<String> level = Holders.simple("");
    private Conf<String> name = Holders.simple("");

    /**
     * @param nameLocaleKey 名字
     * @param path          jar包中存储jarTime的位置
     */
    public static ProductVersion create(String nameLocaleKey, String path) {
        // Takes version and level from ProductConstants, so only the locale key and resource path
        // vary.
        return create(nameLocaleKey, ProductConstants.VERSION, ProductConstants.LEVEL, path);
    }

    /**
     * @param nameLocaleKey 名字
     * @param version       产品版本号
     * @param jarTimePath   存储jarTime文件的路径
     */
    public static ProductVersion create(String nameLocaleKey, String version, String jarTimePath) {
        return create(nameLocaleKey, version, ProductConstants.LEVEL, jarTimePath);
    }

    /**
     * @param nameLocaleKey 名字
     * @param version       产品版本号
     * @param level         产品级别
     * @param jarTimePath   存储jarTime文件的路径
     */
    public static ProductVersion create(String nameLocaleKey, String version, String level, String jarTimePath) {
        // The locale key is reused as the display name.
        return create(nameLocaleKey, nameLocaleKey, version, level, jarTimePath);
    }

    /**
     * @param nameLocaleKey 产品名字
     * @param name          名字
     * @param version       产品版本号
     * @param level         产品级别
     * @param jarTimePath   存储jarTime文件的路径
     */
    public static ProductVersion create(String nameLocaleKey,
                                        String name,
                                        String version,
                                        String level,
                                        String jarTimePath) {
        // Any exception, including UnsupportedEncodingException from reading the resource, is
        // logged and becomes a null return, so callers must handle null;
        // ProductVersionManager.register skips null.
        try {
            return new ProductVersion(nameLocaleKey, name, version, level, getJarTimeByPath(jarTimePath));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * @param nameLocaleKey 产品名字
     * @param name          名字
     * @param version       产品版本号
     * @param level         产品级别
     * @param jarTimePath   存储jarTime文件的路径
     * @param minorVersion  存储小版本号文件的路径
     */
    public static ProductVersion create(String nameLocaleKey,
                                        String name,
                                        String version,
                                        String level,
                                        String jarTimePath,
                                        String minorVersion) {
        try {
            // The last argument is a resource path, not the version itself; its text is cut down
            // to three parts by getVersionDetailByPath.
            return new ProductVersion(nameLocaleKey, name, version, level, getJarTimeByPath(jarTimePath), getVersionDetailByPath(minorVersion));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public ProductVersion() {

    }

    private ProductVersion(String nameLocaleKey, String name, String version, String level, String jarTime, String minorVersion) {
        this.nameLocaleKey.set(nameLocaleKey);
        this.name.set(name);
        this.version.set(version);
        this.level.set(level);
        this.jarTime.set(jarTime);
        this.minorVersion.set(minorVersion);
    }

    /**
     * Same as the six-value constructor but leaves minorVersion empty.
     */
    private ProductVersion(String nameLocaleKey, String name, String version, String level, String jarTime) {
        this.nameLocaleKey.set(nameLocaleKey);
        this.name.set(name);
        this.version.set(version);
        this.level.set(level);
        this.jarTime.set(jarTime);
    }

    /**
     * @return 应用名字的国际化key
     */
    public String getNameLocaleKey() {
        return nameLocaleKey.get();
    }

    /**
     * @return 应用名字
     */
    public String getName() {
        return name.get();
    }

    /**
     * @return 版本
     */
    public String getVersion() {
        return version.get();
    }

    /**
     * @return 小版本号
     */
    public String getMinorVersion() {
        return minorVersion.get();
    }

    /**
     * @return 产品级别
     */
    public String getLevel() {
        return level.get();
    }

    /**
     * @return Jar包日期
     */
    public String getJarTime() {
        return jarTime.get();
    }

    /**
     * Final, so subclasses keep the six-value comparison; values are read through each side's Conf
     * holder.
     */
    public final boolean equals(Object obj) {
        return obj instanceof ProductVersion &&
                AssistUtils.equals(this.nameLocaleKey.get(), ((ProductVersion) obj).nameLocaleKey.get()) &&
                AssistUtils.equals(this.name.get(), ((ProductVersion) obj).name.get()) &&
                AssistUtils.equals(this.version.get(), ((ProductVersion) obj).version.get()) &&
                AssistUtils.equals(this.level.get(), ((ProductVersion) obj).level.get()) &&
                AssistUtils.equals(this.jarTime.get(), ((ProductVersion) obj).jarTime.get()) &&
                AssistUtils.equals(this.minorVersion.get(), ((ProductVersion) obj).minorVersion.get());
    }

    /**
     * Uses only two of the six compared values, which still keeps equal objects' hashes equal.
     */
    public int hashCode() {
        return AssistUtils.hashCode(this.nameLocaleKey.get(), this.name.get());
    }


    private static String getJarTimeByPath(String jarTimePath) throws UnsupportedEncodingException {
        // Resolved through this class's loader, so the path is relative to the classpath root.
        InputStream inputStream = ProductVersion.class.getClassLoader().getResourceAsStream(jarTimePath);
        // A missing build time resource gives the localized no-build text instead of an error.
        return inputStream == null
                ? InterProviderFactory.getProvider().getLocText("Fine-Core_Basic_About_No_Build")
                :
                CommonIOUtils.inputStream2String(inputStream);
    }

    private static String getVersionDetailByPath(String versionPath) throws UnsupportedEncodingException {
        String versionDetail = CommonIOUtils.inputStream2String(ProductVersion.class.getClassLoader().getResourceAsStream(versionPath));
        if (!StringUtils.isEmpty(versionDetail)) {
            String[] versionArray = versionDetail.split(VERSION_SPLIT_SIGN);
            if (versionArray.length >= 3) {
                versionDetail = versionArray[0] +
                        VERSION_JOINT_SIGN +
                        versionArray[1] +
                        VERSION_JOINT_SIGN +
                        versionArray[2];
            } else {
                versionDetail = "";
            }
        } else {
            //配置数据为空,显示空字符串
            versionDetail = "";
        }
        return versionDetail;
    }
}
