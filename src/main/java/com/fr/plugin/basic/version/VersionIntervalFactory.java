/*
 * Turns a rule string into a VersionInterval. A blank rule allows any version, a single version
 * sets a floor, and "a~b" bounds both ends, where a side equal to 0 is left open. The full-width
 * tilde is treated like the ASCII one. The range classes share Abstract, which turns a string into
 * a Version before testing it.
 */
package com.fr.plugin.basic.version;

import com.fr.stable.StringUtils;

/**
 * 根据规则字符串创建版本范围
 */
public abstract class VersionIntervalFactory {


    private static final String BREAK = "~";
    private static final String BREAK_CN = "～";

    /**
     * 创建版本控制器
     *
     * @param rule 规则
     *             0～1.0.3      这种格式0表示最低
     *             2.0.2              后面没有～，表示此版本以上均可以
     *             3.0.0～5.0.0         需要不低于3.0.0且不高于5.0.0
     * @return 策略
     */
    public static VersionInterval create(String rule) {

        if (StringUtils.isBlank(rule)) {
            return new All();
        }
        rule = rule.replaceAll(BREAK_CN, BREAK);   // 中文名换成英文吧

        if (!rule.contains(BREAK)) {
            return new FloorLimit(Version.create(rule));
        }

        // Only the first two pieces are used. "~" alone splits to nothing and allows any version,
        // and "2.0~" loses its empty trailing piece and becomes a floor of 2.0.
        String[] versions = rule.split(BREAK);
        if (versions.length == 0) {
            return new All();
        }
        if (versions.length == 1) {
            return new FloorLimit(Version.create(versions[0]));
        }

        Version floor = Version.create(versions[0]), up = Version.create(versions[1]);

        // A floor equal to 0, including a blank one as in "~5.0", leaves only the upper bound, so
        // "0~1.0.3" accepts 1.0.3 and below.
        if (floor.compareTo(Version.getLowest()) == 0) {
            return new UpperLimit(up);
        }
        if (up.compareTo(Version.getLowest()) == 0) {
            return new FloorLimit(floor);
        }
        return new Interval(floor, up);
    }

    // 绝对的
    private static class All implements VersionInterval {
        @Override
        public boolean contain(Version version) {
            // All accepts any non-null version or non-blank string without parsing it.
            return version != null;
        }

        @Override
        public boolean contain(String version) {
            return StringUtils.isNotBlank(version);
        }
    }

    // 不低于floor的版本都可以
    private static class FloorLimit extends Abstract {

        private final Version floor;

        private FloorLimit(Version floor) {
            assert floor != null;

            this.floor = floor;
        }

        @Override
        public boolean contain(Version version) {
            // floor.compareTo(version) <= 0 means the version is at or above the floor, so the
            // bound is inclusive.
            return version != null && floor.compareTo(version) <= 0;
        }
    }

    // 不高于upper的版本都可以
    private static class UpperLimit extends Abstract {

        private final Version upper;

        private UpperLimit(Version upper) {
            assert upper != null;

            this.upper = upper;
        }

        @Override
        public boolean contain(Version version) {
            return version != null && upper.compareTo(version) >= 0;
        }
    }

    // 不低于floor且不高于upper的版本都可以
    private static class Interval extends Abstract {

        private final Version floor, upper;

        private Interval(Version floor, Version upper) {
            assert floor != null;
            assert upper != null;

            this.floor = floor;
            this.upper = upper;
        }

        @Override
        public boolean contain(Version version) {
            // Both bounds are inclusive, so "3.0.0~5.0.0" accepts 3 and 5.0 but not 5.0.1.
            return version != null && floor.compareTo(version) <= 0 && upper.compareTo(version) >= 0;
        }
    }

    private static abstract class Abstract implements VersionInterval {
        @Override
        public boolean contain(String version) {
            // A blank string becomes version 0 here, so it passes any UpperLimit but passes a
            // FloorLimit only when that floor is itself 0.
            return contain(Version.create(version));
        }
    }
}
