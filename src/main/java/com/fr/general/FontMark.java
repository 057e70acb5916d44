/*
 * Picks a plain 9-point default font for each locale, preferring fonts actually installed on this
 * machine. A static block gathers the installed family names once, dropping Java's logical names,
 * and fills a fixed per-locale map that is used when that set is empty. Each instance builds its
 * own locale map from OS-specific candidate lists, taking the first installed candidate from each
 * list. getValue looks up the current GeneralContext locale in whichever map applies and falls
 * back to Arial-based defaults for locales that have no entry.
 */
package com.fr.general;

import com.fr.general.locale.LocaleMark;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.os.OperatingSystem;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 每个语言环境对应的默认字体.
 *
 */
public class FontMark implements LocaleMark<FRFont> {

    private static final float DEFAULT_PT_SIZE = 9;
    /**
     * Filled only by the static block and only read afterwards; it stays empty when the graphics
     * environment throws or reports no fonts.
     */
    private static final Set<String> INSTALLED_FONTS = new HashSet<String>();
    private static final String[] FINAL_FONTS = new String[]{"Microsoft Sans Serif", "Arial"};
    private static final Set<String> FILTER_FONTS = new HashSet<>(Arrays.asList("serif", "sansserif", "monospaced", "dialog",
            "dialoginput"));


    private static final String[] WINDOWS_DEFAULT_FONT_CHINA = new String[]{"SimSun"};
    private static final String[] WINDOWS_DEFAULT_FONT_TAIWAN = new String[]{"微软正黑体", "Microsoft JhengHei", "新细明体", "PMingLiU"};
    private static final String[] WINDOWS_DEFAULT_FONT_JAPAN = new String[]{"Meiryo UI", "Yu Gothic"};
    private static final String[] WINDOWS_DEFAULT_FONT_US = new String[]{"Arial", "Times New Roman"};
    private static final String[] WINDOWS_DEFAULT_FONT_KOREA = new String[]{"Malgun Gothic", "Gulim"};


    private static final String[] MAC_DEFAULT_FONT_CHINA = new String[]{"Hiragino Sans GB", "STHeiti", "STSong"};
    private static final String[] MAC_DEFAULT_FONT_TAIWAN = new String[]{"Arial", "PT Sans"};
    private static final String[] MAC_DEFAULT_FONT_JAPAN = new String[]{"Hiragino Mincho ProN", "Yu Gothic"};
    private static final String[] MAC_DEFAULT_FONT_US = new String[]{"Arial", "PT Sans"};
    private static final String[] MAC_DEFAULT_FONT_KOREA = new String[]{"AppleMyungjo", "AppleGothic"};

    private static final String[] LINUX_DEFAULT_FONT_CHINA = new String[]{"SimSun"};
    private static final String[] LINUX_DEFAULT_FONT_US = new String[]{"Arial", "Times New Roman"};
    private static final String[] LINUX_DEFAULT_FONT_JAPAN = new String[]{"Meiryo UI", "Hiragino Mincho ProN"};
    private static final String[] LINUX_DEFAULT_FONT_TAIWAN = new String[]{"微软正黑体", "Microsoft JhengHei", "Arial"};
    private static final String[] LINUX_DEFAULT_FONT_KOREA = new String[]{"Malgun Gothic", "AppleMyungjo"};


    private static final Map<Locale, FRFont> DEFAULT_MAP = new ConcurrentHashMap<Locale, FRFont>();

    static {
        try {
            GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
            if (localGraphicsEnvironment != null) {
                String[] fontNames = localGraphicsEnvironment.getAvailableFontFamilyNames();
                for (String fontName : fontNames) {
                    // The lower-cased name is compared, so "Dialog" and "SansSerif" are excluded
                    // as well.
                    if (!FILTER_FONTS.contains(fontName.toLowerCase())) {
                        INSTALLED_FONTS.add(fontName);
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any failure, including errors, is logged and swallowed, so class loading still
            // succeeds with an empty font set.
            FineLoggerFactory.getLogger().warn(throwable, "not support headless mode {}", throwable.getMessage());
        }

        // Used only when INSTALLED_FONTS is empty, so these fonts are not checked against the
        // system.
        DEFAULT_MAP.put(Locale.CHINA, FRFont.getInstance("SimSun", Font.PLAIN, DEFAULT_PT_SIZE));
        DEFAULT_MAP.put(Locale.TAIWAN, FRFont.getInstance("Microsoft JhengHei", Font.PLAIN, DEFAULT_PT_SIZE));
        DEFAULT_MAP.put(Locale.KOREA, FRFont.getInstance("Malgun Gothic", Font.PLAIN, DEFAULT_PT_SIZE));
        DEFAULT_MAP.put(Locale.JAPAN, FRFont.getInstance("Meiryo UI", Font.PLAIN, DEFAULT_PT_SIZE));
        DEFAULT_MAP.put(Locale.US, FRFont.getInstance("Arial", Font.PLAIN, DEFAULT_PT_SIZE));
    }

    private Map<Locale, FRFont> map = new HashMap<Locale, FRFont>();

    public FontMark() {
        // With no installed fonts the map stays empty; getValue then bypasses it and reads
        // DEFAULT_MAP.
        if (INSTALLED_FONTS.isEmpty()) {
            return;
        }
        if (OperatingSystem.isMacos()) {
            map.put(Locale.CHINA, checkFont(MAC_DEFAULT_FONT_CHINA));
            map.put(Locale.TAIWAN, checkFont(MAC_DEFAULT_FONT_TAIWAN));
            map.put(Locale.JAPAN, checkFont(MAC_DEFAULT_FONT_JAPAN));
            map.put(Locale.US, checkFont(MAC_DEFAULT_FONT_US));
            map.put(Locale.KOREA, checkFont(MAC_DEFAULT_FONT_KOREA));
        } else if (OperatingSystem.isWindows()) {
            map.put(Locale.CHINA, checkFont(WINDOWS_DEFAULT_FONT_CHINA));
            map.put(Locale.TAIWAN, checkFont(WINDOWS_DEFAULT_FONT_TAIWAN));
            map.put(Locale.JAPAN, checkFont(WINDOWS_DEFAULT_FONT_JAPAN));
            map.put(Locale.US, checkFont(WINDOWS_DEFAULT_FONT_US));
            map.put(Locale.KOREA, checkFont(WINDOWS_DEFAULT_FONT_KOREA));
        } else {
            map.put(Locale.CHINA, checkFont(LINUX_DEFAULT_FONT_CHINA));
            map.put(Locale.US, checkFont(LINUX_DEFAULT_FONT_US));
            map.put(Locale.TAIWAN, checkFont(LINUX_DEFAULT_FONT_TAIWAN));
            map.put(Locale.KOREA, checkFont(LINUX_DEFAULT_FONT_KOREA));
            map.put(Locale.JAPAN, checkFont(LINUX_DEFAULT_FONT_JAPAN));
        }
    }

    /**
     * Tries the candidates in order and returns the first whose family is installed; otherwise it
     * returns the last candidate even though that one is not installed. For the Windows Taiwan
     * list with only "PMingLiU" installed, the first three names miss and PMingLiU is chosen. With
     * none of them installed, PMingLiU is still returned.
     */
    private FRFont checkFont(String[] fontNames) {
        for (String name : fontNames) {
            FRFont font = FRFont.getInstance(name, Font.PLAIN, DEFAULT_PT_SIZE);
            if (INSTALLED_FONTS.contains(font.getFamily())) {
                return font;
            }
        }
        // An empty candidate array would fail here with ArrayIndexOutOfBoundsException; every list
        // in this class has at least one name.
        return FRFont.getInstance(fontNames[fontNames.length - 1], Font.PLAIN, DEFAULT_PT_SIZE);
    }

    @Override
    public FRFont getValue() {
        if (INSTALLED_FONTS.isEmpty()) {
            // The lookup uses exact Locale equality, so a locale such as Locale.UK finds no entry
            // and gets 9-point Arial.
            FRFont font = DEFAULT_MAP.get(GeneralContext.getLocale());
            return font == null ? FRFont.getInstance("Arial", Font.PLAIN, DEFAULT_PT_SIZE) : font;
        }
        FRFont font = map.get(GeneralContext.getLocale());
        // Locales without an entry get Microsoft Sans Serif if it is installed, otherwise Arial
        // through checkFont's last-candidate rule.
        return font == null ? checkFont(FINAL_FONTS) : font;
    }
}
