/*
 * Supplies a fixed catalog of display formats grouped into eight category codes: none, number,
 * currency, percent, scientific, date, time and text. It maps each code to and from a localized
 * label, and it turns a code plus a pattern string into either a preview string or a
 * java.text.Format. createJSONArray walks all eight codes in order, and each FormatMap gets its
 * label from getName and its pattern list from getFormatArray through the shared instance. The
 * pattern arrays are instance fields returned as they are, so every call hands out the same array
 * objects. Labels are looked up once, when an instance is built.
 */
package com.fr.data.core;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.TextFormat;
import com.fr.general.ComparatorUtils;
import com.fr.general.date.FineDateFormat;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.ArrayUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 格式
 */
public class FormatField {

    /**
     * Lazily created shared instance; getInstance creates it on the first call and returns that
     * same object afterwards.
     */
    private static FormatField format;

    public static FormatField getInstance() {
        if (format == null) {
            format = new FormatField();
        }
        return format;
    }

    /**
     * Sample value that getFormatValue renders through numeric patterns to preview them; for other
     * categories it is returned as plain text, which Java prints as "12345.6789".
     */
    private static final double DOUBLE_VALUE = 12345.6789;

    /**
     * Localized labels are resolved once per instance. getName returns these exact strings and
     * getContents compares incoming values against them, so a label produced by getName maps back
     * to the same code.
     */
    private final String NULL = InterProviderFactory.getProvider().getLocText("Fine-Core_StyleFormat_None");
    private final String NUMBER = InterProviderFactory.getProvider().getLocText("Fine-Core_Number");
    private final String CURRENCY = InterProviderFactory.getProvider().getLocText("Fine-Core_StyleFormat_Currency");
    private final String PERCENT = InterProviderFactory.getProvider().getLocText("Fine-Core_StyleFormat_Percent");
    private final String SCIENTIFIC = InterProviderFactory.getProvider().getLocText("Fine-Core_StyleFormat_Scientific");
    private final String DATE = InterProviderFactory.getProvider().getLocText("Fine-Core_StyleFormat_Date");
    private final String TIME = InterProviderFactory.getProvider().getLocText("Fine-Core_StyleFormat_Time");
    private final String TEXT = InterProviderFactory.getProvider().getLocText("Fine-Core_StyleFormat_Text");

    /**
     * The none and text categories have empty arrays, so they offer no pattern choices.
     */
    private final String[] noneArray = new String[]{
    };
    private final String[] numberArray = new String[]{
            "#0",
            "#0.00",
            "#0.0#",
            "#,##0",
            "#,##0.00",
    };
    /**
     * Entries containing ';' carry a separate negative subpattern, e.g. "¤#,##0.00;(¤#,##0.00)"
     * wraps negative amounts in parentheses. DecimalFormat replaces ¤ with the locale's currency
     * symbol.
     */
    private final String[] currencyArray = new String[]{
            "¤#0",
            "¤#0.00",
            "¤#,##0",
            "¤#,##0.0",
            "¤#,##0.00",
            "¤#,##0;¤-#,##0",
            "¤#,##0.00;¤-#,##0.00",
            "¤#,##0.00;(¤#,##0.00)",
            "$#,##0;($#,##0)",
            "$#,##0.00;($#,##0.00)",
            "#,##0;-#,##0"
    };
    private final String[] percentArray = new String[]{
            "#0%",
            "#0.0%",
            "#0.00%",
            "#0.000%",
            "#0.0000%",
    };
    private final String[] scientificArray = new String[]{
            "0.00E00",
            "##0.0E0",
    };
    /**
     * General date patterns, returned only when getFormatArray is called with isWidgetUse false.
     */
    private final String[] dateArray = new String[]{
            "yyyy-MM-dd",
            "yyyy/MM/dd",
            "yyyy-M-d",
            "yyyy/M/d",
            "yyyy-MM",
            "yyyy/MM",
            "MM/dd/yyyy",
            "EEEEE, MMMMM dd, yyyy",
            "MMMM d, yyyy",
            "MM/d/yy",
            "d-MMM-yy",
            "MM.d.yyyy",
            "MMM. d, yyyy",
            "d MMMMM yyyy",
            "MMMMM yy",
            "MM-yy",
            "d-MMM",
            "M-d-yy",
    };
    /**
     * General time patterns, returned only when getFormatArray is called with isWidgetUse false.
     */
    private final String[] timeArray = new String[]{
            "yyyy-MM-dd HH:mm:ss",
            "yyyy/MM/dd hh:mm:ss",
            "yyyy-M-d h:mm",
            "yyyy-M-d H:mm",
            "HH:mm:ss",
            "hh:mm:ss",
            "MM/dd/yyyy hh:mm:ss",
            "MM/dd/yyyy HH:mm:ss",
            "MM/dd/yyyy hh:mm:ss a",
            "MM/dd/yyyy HH:mm:ss a",
            "MM/dd/yyyy h:mm a",
            "MM/dd/yyyy H:mm a",

            "h:mm",
            "H:mm",
            "h:mm:ss",
            "H:mm:ss",
            "hh:mm",
            "HH:mm",
            "mm:ss",
            "mm:ss.0",
            "[h]:mm:ss",
            "[H]:mm:ss",
            "h:mm:ss a",
            "HH:mm:ss a",
            "h:mm:ss a, z",
            "HH:mm:ss a, z"

    };

    // 控件使用的日期格式数组，与 dateArray 分开保存
    private final String[] dateArray4Widget = new String[]{
            "yyyy-MM-dd", "yyyy/MM/dd", InterProviderFactory.getProvider().getLocText("Fine-Core_DateFormat-yyyyMMdd"), "yyyy-M-d", "yyyy/M/d",
            InterProviderFactory.getProvider().getLocText("Fine-Core_DateFormat-yyyyMd"), "yyyy-MM", "yyyy/MM", InterProviderFactory.getProvider().getLocText("Fine-Core_DateFormat-yyyyMM"), "MM/dd/yyyy", "MM/d/yy", "MM.dd.yyyy", "MM.d.yyyy", "MM-yy", "M-d-yy",
    };

    /**
     * Widget time patterns; these are what getFormatArray(TIME) returns in the default
     * one-argument form.
     */
    private final String[] timeArray4Widget = {"yyyy-MM-dd HH:mm:ss","yyyy/MM/dd HH:mm:ss","yyyy-MM-dd hh:mm:ss","yyyy/MM/dd hh:mm:ss","yyyy-MM-dd HH:mm:ss a","yyyy/MM/dd HH:mm:ss a","yyyy-MM-dd hh:mm:ss a","yyyy/MM/dd hh:mm:ss a","MM/dd/yyyy hh:mm:ss", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy HH:mm:ss a", "MM/dd/yyyy h:mm a", "MM/dd/yyyy H:mm a", "yyyy-M-d h:mm", "yyyy-M-d H:mm", "h:mm:ss a", "HH:mm:ss a", "HH:mm:ss", "hh:mm:ss", "h:mm", "H:mm", "h:mm:ss", "H:mm:ss","hh:mm", "HH:mm", "mm:ss"};

    private final String[] textArray = new String[]{
    };


    /**
     * Emits one JSON object per category in code order 0 to 7. Each object holds the localized
     * label under "key", the pattern array under "value" and the code under "contents".
     */
    public JSONArray createJSONArray() throws Exception {
        JSONArray formatJSON = new JSONArray();
        formatJSON.put(new FormatMap(FormatField.FormatContents.NULL).createJSON());
        formatJSON.put(new FormatMap(FormatField.FormatContents.NUMBER).createJSON());
        formatJSON.put(new FormatMap(FormatField.FormatContents.CURRENCY).createJSON());
        formatJSON.put(new FormatMap(FormatField.FormatContents.PERCENT).createJSON());
        formatJSON.put(new FormatMap(FormatField.FormatContents.SCIENTIFIC).createJSON());
        formatJSON.put(new FormatMap(FormatField.FormatContents.DATE).createJSON());
        formatJSON.put(new FormatMap(FormatField.FormatContents.TIME).createJSON());
        formatJSON.put(new FormatMap(FormatField.FormatContents.TEXT).createJSON());
        return formatJSON;
    }

    /**
     * Reverse of getName: returns the code whose label equals value. A value matching no label
     * falls back to NULL (0), the same result as an explicit match on the none label.
     */
    public int getContents(Object value) {
        if (ComparatorUtils.equals(NULL, value)) return FormatField.FormatContents.NULL;
        if (ComparatorUtils.equals(NUMBER, value)) return FormatField.FormatContents.NUMBER;
        if (ComparatorUtils.equals(CURRENCY, value)) return FormatField.FormatContents.CURRENCY;
        if (ComparatorUtils.equals(PERCENT, value)) return FormatField.FormatContents.PERCENT;
        if (ComparatorUtils.equals(SCIENTIFIC, value)) return FormatField.FormatContents.SCIENTIFIC;
        if (ComparatorUtils.equals(DATE, value)) return FormatField.FormatContents.DATE;
        if (ComparatorUtils.equals(TEXT, value)) return FormatField.FormatContents.TEXT;
        if (ComparatorUtils.equals(TIME, value)) return FormatField.FormatContents.TIME;
        return FormatField.FormatContents.NULL;
    }


    /**
     * Codes outside 0 to 7, e.g. 9 or -1, return the none label, just like code 0.
     */
    public String getName(int type) {
        switch (type) {
            case FormatField.FormatContents.NULL:
                return NULL;
            case FormatField.FormatContents.NUMBER:
                return NUMBER;
            case FormatField.FormatContents.CURRENCY:
                return CURRENCY;
            case FormatField.FormatContents.PERCENT:
                return PERCENT;
            case FormatField.FormatContents.SCIENTIFIC:
                return SCIENTIFIC;
            case FormatField.FormatContents.DATE:
                return DATE;
            case FormatField.FormatContents.TIME:
                return TIME;
            case FormatField.FormatContents.TEXT:
                return TEXT;

        }
        return NULL;
    }

    /**
     * Defaults to widget use, so DATE and TIME yield dateArray4Widget and timeArray4Widget.
     */
    public String[] getFormatArray(int val) {
        return getFormatArray(val, true);
    }

    /**
     * 获得格式数组，日期和时间类型区分控件使用和其他使用
     *
     * @param val         type类型
     * @param isWidgetUse 使用范围，由于parameter和data source manager的值存在区别，这里需要一个参数区分
     */
    public String[] getFormatArray(int val, boolean isWidgetUse) {
        // Unknown codes fall through to the empty none array.
        switch (val) {
            case FormatField.FormatContents.NULL:
                return noneArray;
            case FormatField.FormatContents.NUMBER:
                return numberArray;
            case FormatField.FormatContents.CURRENCY:
                return currencyArray;
            case FormatField.FormatContents.PERCENT:
                return percentArray;
            case FormatField.FormatContents.SCIENTIFIC:
                return scientificArray;
            case FormatField.FormatContents.DATE:
                return isWidgetUse ? dateArray4Widget : dateArray;
            case FormatField.FormatContents.TIME:
                return isWidgetUse ? timeArray4Widget : timeArray;
            case FormatField.FormatContents.TEXT:
                return textArray;
        }
        return noneArray;
    }

    /**
     * The one-argument getFormatArray defaults to widget use, so this concatenates
     * dateArray4Widget followed by timeArray4Widget, not dateArray and timeArray.
     */
    public String[] getDateFormatArray() {
        return ArrayUtils.addAll(getFormatArray(FormatField.FormatContents.DATE), getFormatArray(FormatField.FormatContents.TIME));
    }

    public String getFormatValue() {
        // Code 0 is NULL, which matches neither branch below, so this always returns the sample
        // number's text, "12345.6789".
        return getFormatValue(0, null);
    }

    /**
     * 得到格式的值
     *
     * @param val    类型
     * @param string 格式
     */
    public String getFormatValue(int val, String string) {
        // Codes 1 to 4 (number, currency, percent, scientific) preview the sample number through
        // the pattern. A null or empty pattern falls through to the plain sample text at the end.
        // An invalid pattern makes the DecimalFormat constructor throw IllegalArgumentException,
        // which reaches the caller.
        if (val <= FormatField.FormatContents.SCIENTIFIC && val > FormatField.FormatContents.NULL) {
            if (string != null && string.length() > 0) {
                DecimalFormat numberFormat = new DecimalFormat(string);

                return new CoreDecimalFormat(numberFormat, string)
                        .formatRoundingModeUp(new Double(DOUBLE_VALUE));
            }
        } else if (val == FormatField.FormatContents.DATE || val == FormatField.FormatContents.TIME) {
            // Date and time previews format the current moment, so the result changes on every
            // call. Without a pattern, Date.toString is used.
            if (string != null && string.length() > 0) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(string);
                return dateFormat.format(new Date());
            } else {
                return new Date().toString();
            }
        }
        // Reached by codes 0, 7 and any out-of-range code, and by numeric codes with a blank
        // pattern.
        return DOUBLE_VALUE + "";
    }

    public Format getFormat(int val, String string) {
        // Uses HALF_EVEN rounding when the caller does not choose a rounding mode.
        return getFormat(val, string, RoundingMode.HALF_EVEN);
    }

    /**
     * 得到格式化对象
     *
     * @param val          类型
     * @param string       格式字符串
     * @param roundingMode 格式化用的进位规则
     * @return 返回格式化对象
     */
    public Format getFormat(int val, String string, RoundingMode roundingMode) {
        // Numeric codes 1 to 4 get a CoreDecimalFormat with the requested rounding mode. A blank
        // pattern, or any exception while building the format, yields a DecimalFormat with an
        // empty pattern instead of an error.
        if (val <= FormatField.FormatContents.SCIENTIFIC && val > FormatField.FormatContents.NULL) {
            if (string != null && string.length() > 0) {
                try {
                    CoreDecimalFormat nformat = new CoreDecimalFormat(string);
                    nformat.setRoundingMode(roundingMode);
                    return nformat;
                } catch (Exception ex) {
                    return new DecimalFormat("");
                }
            } else {
                return new DecimalFormat("");
            }
        } else if (val == FormatField.FormatContents.DATE || val == FormatField.FormatContents.TIME) {
            if (string != null && string.length() > 0) {
                try {
                    // The trial format of the current date makes a pattern that fails only at
                    // format time get caught here; such a pattern is replaced by a default
                    // FineDateFormat instead of failing later in the caller.
                    FineDateFormat dateFormat = FineDateFormat.getInstance(string);
                    dateFormat.format(new Date());
                    return dateFormat;
                } catch (Exception ex) {
                    return new FineDateFormat();
                }
            }
            return new FineDateFormat();
        } else if (val == FormatField.FormatContents.TEXT) {
            return TextFormat.getInstance();
        }
        return null;
    }


    /**
     * Bundles a category code with its label and pattern array for JSON export. It reads both
     * through getInstance, so the values come from the shared instance whichever instance called
     * createJSONArray.
     */
    private static class FormatMap {
        private String key;
        private String[] value;
        private int contents;

        public FormatMap(int value) {
            this.contents = value;
            this.setKey(FormatField.getInstance().getName(value));
            // The one-argument getFormatArray puts the widget date and time lists into the
            // exported JSON.
            this.setValue(FormatField.getInstance().getFormatArray(value));
        }

        public JSONObject createJSON() {
            JSONObject jo = new JSONObject();
            jo.put("key", getKey());
            jo.put("value", getValue());
            jo.put("contents", contents);
            return jo;
        }

        public String getKey() {
            return key;
        }

        private void setKey(String key) {
            this.key = key;
        }

        public String[] getValue() {
            return value;
        }

        private void setValue(String[] value) {
            this.value = value;
        }
    }

	/**
	 * 格式化对应的Contents类型
	 */
	public static class FormatContents {

		/**
		 * 空格式
		 */
		public static final int NULL = 0;
		/**
		 * 数字格式
		 */
		public static final int NUMBER = 1;
		/**
		 * 货币格式
		 */
		public static final int CURRENCY = 2;
		/**
		 * 百分比格式
		 */
		public static final int PERCENT = 3;
		/**
		 * 科学计数法
		 */
		public static final int SCIENTIFIC = 4;
		/**
		 * 日期格式
		 */
		public static final int DATE = 5;
		/**
		 * 时间格式
		 */
		public static final int TIME = 6;

		/**
		 * 字符格式
		 */
		public static final int TEXT = 7;
	}

}
