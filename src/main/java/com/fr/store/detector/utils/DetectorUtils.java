/*
 * Keeps a registry of Detector implementations keyed by getType, together with small parsing
 * helpers for regex matches, "host:port" strings and loosely typed numbers. The detector list is
 * static, so detectors registered through the singleton instance are the same ones the static
 * build method searches. build hands back whatever the first detector whose accept matches returns
 * from its own build.
 */
package com.fr.store.detector.utils;

import com.fr.stable.StringUtils;
import com.fr.store.detector.Detector;
import com.fr.third.redis.clients.jedis.HostAndPort;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetectorUtils {

    /**
     * Password placeholder; RedisDetector treats a submitted password equal to it as "keep the
     * stored password".
     */
    public static final String DEFAULT_PWD = "********";
    public static final String STANDALONE_TYPE = "standalone";

    public static final String REDIS_TYPE = "redis";
    public static final String REDIS_CLUSTER_TYPE = "redis_cluster";

    /**
     * Static and shared by every caller, including the static build method.
     */
    private static List<Detector> detectors = new ArrayList<Detector>();

    private static volatile DetectorUtils instance;

    private DetectorUtils() {
        init();
    }

    private void init() {
    }

    public static DetectorUtils getInstance() {
        if (instance == null) {
            synchronized (DetectorUtils.class) {
                if (instance == null) {
                    instance = new DetectorUtils();
                }
            }
        }
        return instance;
    }


    /**
     * A null detector is ignored, and so is any detector whose type is already registered, so the
     * first one registered for a type is kept. The type is checked once without the lock and again
     * while holding it.
     */
    public void registerDetector(Detector detector) {
        if (detector == null) {
            return;
        }
        for (Detector innerDetector : detectors) {
            if (innerDetector.getType().equals(detector.getType())) {
                return;
            }
        }
        synchronized (DetectorUtils.class) {
            for (Detector innerDetector : detectors) {
                if (innerDetector.getType().equals(detector.getType())) {
                    return;
                }
            }
        }
        detectors.add(detector);
    }

    /**
     * Matches by getType, not by identity, so a different object of the same type removes the
     * registered one. If more than one matches, the last match found is removed.
     */
    public void unRegisterDetector(Detector detector) {
        if (detector == null) {
            return;
        }
        Detector toRemove = null;
        for (Detector innerDetector : detectors) {
            if (innerDetector.getType().equals(detector.getType())) {
                toRemove = innerDetector;
            }
        }
        if (toRemove != null) {
            detectors.remove(toRemove);
        }
    }

    /**
     * Registration order decides which detector wins when several accept the same type; an unknown
     * type throws IllegalArgumentException.
     */
    public static Detector build(String type) {
        for (Detector detector : detectors) {
            if (detector.accept(type)) {
                return detector.build();
            }
        }
        throw new IllegalArgumentException("current version does not support type:" + type);
    }


    /**
     * 匹配正则的首个字符串值
     */
    public static String findFirstMatchString(String expression, String content) {
        // Null content gives an empty string, as does content with no match; group(0) is the whole
        // matched text.
        if(content == null) {
            return StringUtils.EMPTY;
        }
        // The expression is compiled again on every call.
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return StringUtils.EMPTY;
    }

    public static HostAndPort findFirstIPAndPortFromString(String content, String separator) {
        HostAndPort hostAndPort = null;
        String[] parts = content.split(separator);
        if (parts.length > 1) {
            String host = parts[0];
            String port = parts[1];
            hostAndPort = new HostAndPort(host, Integer.parseInt(port));
        }
        return hostAndPort;
    }

    /**
     * Null, or any type not listed, gives null. Floating values are truncated toward zero, so
     * 6379.9 becomes 6379, and a string that is not a whole number throws NumberFormatException.
     */
    public static Integer getIntegerByObject(Object object) {
        Integer value = null;
        if (object != null) {
            if (object instanceof Integer) {
                value = (Integer) object;
            } else if (object instanceof String) {
                value = Integer.parseInt((String) object);
            } else if (object instanceof Double) {
                value = ((Double) object).intValue();
            } else if (object instanceof Float) {
                value = ((Float) object).intValue();
            } else if (object instanceof BigDecimal) {
                value = ((BigDecimal) object).intValue();
            } else if (object instanceof Long) {
                value = ((Long) object).intValue();
            }
        }
        return value;
    }
}
