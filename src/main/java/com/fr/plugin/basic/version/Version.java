/*
 * Compares dotted version strings numerically. Parsing is lazy: on the first comparison the string
 * is reduced to its digits and dots, split into integers and cached. equals and hashCode use the
 * raw string, so 1.0 and 1.0.0 compare as 0 but are not equal(). Shared constants give the lowest
 * version "0", the product's main version and 8.0.
 */
package com.fr.plugin.basic.version;

import com.fr.stable.AssistUtils;
import com.fr.stable.ProductConstantsBase;
import com.fr.stable.StringUtils;

import java.io.Serializable;

/**
 * 版本号比较，例如 1.0.2
 */
public class Version implements Serializable {

    private static final String LOW_VERSION_STR = "0";

    private static final Version LOWEST = Version.create(LOW_VERSION_STR);

    private static final Version CURRENT_ENV = Version.create(ProductConstantsBase.MAIN_VERSION);

    private static final Version ENV_8 = Version.create("8.0");

    private static final long serialVersionUID = 4570035193365529357L;

    public static Version create(String versionStr) {
        return new Version(versionStr);
    }

    /**
     * Null until the first compareTo, then filled once under the instance lock.
     */
    private int[] parsedVersion;

    private final String versionStr;

    private Version(String versionStr) {
        // A blank string becomes "0", which compares equal to any all-zero version.
        if (StringUtils.isBlank(versionStr)) {
            versionStr = LOW_VERSION_STR;
        }
        this.versionStr = versionStr;
    }

    public static Version currentEnvVersion() {
        return CURRENT_ENV;
    }

    public static Version getLowest() {
        return LOWEST;
    }

    public static Version getEnvVersion8() {
        return ENV_8;
    }

    public String getVersionStr() {
        return versionStr;
    }

    /**
     * 比较两个版本号的高低
     * <p/>
     * 高于比较版本号返回正数，低于返回负数，相同返回0
     *
     * @param other 比较版本号
     * @return 版本号高低
     */
    public int compareTo(Version other) {

        // Both sides are parsed here, since either may never have been compared before.
        this.parseVersion();
        other.parseVersion();

        return compareTo(this.parsedVersion, other.parsedVersion);
    }

    /**
     * Missing trailing parts count as zero. Example: [1,0,0] against [1] gives 0, while [1,2]
     * against [1,10] gives 2-10 = -8, so only the sign is meaningful.
     */
    private static int compareTo(final int[] v1, final int[] v2) {

        int mark = 0;

        int i = 0;
        int length = v1.length;

        // 先根据v1的长度进行比较
        for (i = 0; i < length; i++) {
            // v1比较长的部分均为0，表示2版本相同
            if (i >= v2.length) {
                if (v1[i] != 0) {
                    mark = 1;
                    break;
                }
                continue;
            }

            int compare = v1[i] - v2[i];
            if (compare != 0) {
                mark = compare;
                break;
            }
        }

        // 再根据v2的长度进行比较
        if (mark == 0 && v2.length > v1.length) {
            boolean same = true;
            length = v2.length;
            // When mark is still 0 here, the first loop ran to the end, so i equals v1.length and
            // only the parts of v2 beyond v1 are checked.
            for (int j = i; j < length; j++) {
                if (v2[j] != 0) {
                    same= false;
                    break;
                }
            }
            mark = same ? 0 : -1;
        }
        return mark;
    }

    private void parseVersion() {
        if (parsedVersion == null) {
            synchronized (this) {
                // Checking again inside the lock means concurrent first comparisons parse only
                // once.
                if (parsedVersion == null) {
                    executeParseVersion();
                }
            }
        }
    }

    private void executeParseVersion() {

        // Example: "V1.2-beta.3" keeps only its digits and dots, giving "1-2-3", which parses to
        // [1,2,3].
        StringBuilder builder = new StringBuilder(); // 只保留数字，点号转成-
        for (int i = 0; i < versionStr.length(); i++) {
            char c = versionStr.charAt(i);
            if (Character.isDigit(c)) {
                builder.append(c);
            } else if (c == '.') {
                builder.append("-");
            }
        }

        // An empty piece from a doubled or leading dot becomes 0, while split drops trailing empty
        // pieces, so "1." gives [1] and ".5" gives [0,5].
        String[] indexes = builder.toString().split("-");
        int[] parsedVersion = new int[indexes.length];
        for (int i = 0; i < indexes.length; i++) {

            try {
                if (StringUtils.isBlank(indexes[i])) {
                    parsedVersion[i] = 0;
                } else {
                    parsedVersion[i] = Integer.parseInt(indexes[i]);
                }
            } catch (NumberFormatException e) {
                // A piece too large for an int becomes Integer.MAX_VALUE, which ranks above any
                // normal part.
                parsedVersion[i] = Integer.MAX_VALUE;
            }
        }
        this.parsedVersion = parsedVersion;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof Version) {
            Version version = (Version) obj;
            return AssistUtils.equals(getVersionStr(), version.getVersionStr());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return versionStr.hashCode();
    }
}
