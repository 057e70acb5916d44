package com.fr.stable;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.script.CalculatorProvider;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.PrintGraphics;
import java.awt.print.PrinterGraphics;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 稳定的常用工具方法: 路径, 文件, 反射, 数字和字符串转换, 颜色等
 */
public class StableUtils {

    private static final Pattern NUMBER_PATTERN = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
    private static final Pattern INTEGER_PATTERN = Pattern.compile("[+-]?\\d+");
    private static final String FORMULA_PREFIX = "=";
    private static final String SPECIAL_PREFIX = "\\u";
    private static final int LETTER_COUNT = 26;
    private static final int MAX_ALPHA = 255;
    private static final String WEB_INF = "WEB-INF";
    private static final String WEBAPPS = "webapps";
    private static final String CURRENT_DIR = ".";

    private static volatile String installHome = null;

    private StableUtils() {
    }

    // ---------------------------------------------------------------- 路径和文件

    /**
     * 用"/"连接路径, 见 {@link CommonUtils#pathJoin(String...)}
     *
     * @param paths 路径的各段
     * @return 连接后的路径
     */
    public static String pathJoin(String... paths) {
        return CommonUtils.pathJoin(paths);
    }

    /**
     * 创建目录(含上级目录)
     *
     * @param dir 目录
     * @return 目录已存在或创建成功返回true
     */
    public static boolean mkdirs(File dir) {
        return CommonUtils.mkdirs(dir);
    }

    /**
     * 删除文件, 目录连同其中的内容一起删除
     *
     * @param file 文件或目录
     * @return 删除后文件不再存在返回true
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * 安装目录: 由本类所在的位置推出(如 .../webapps/webroot/WEB-INF/lib/x.jar 的安装目录为 webapps 的上级目录); 都不能确定时为"."
     *
     * @return 安装目录
     */
    public static String getInstallHome() {
        String home = installHome;
        if (home == null) {
            home = findInstallHome();
            installHome = home;
        }
        return home;
    }

    private static String findInstallHome() {
        try {
            CodeSource source = StableUtils.class.getProtectionDomain().getCodeSource();
            URL location = source == null ? null : source.getLocation();
            if (location != null && "file".equals(location.getProtocol())) {
                File file = new File(location.toURI());
                for (File f = file; f != null; f = f.getParentFile()) {
                    File webapp = f.getParentFile();
                    if (WEB_INF.equals(f.getName()) && webapp != null) {
                        File webapps = webapp.getParentFile();
                        if (webapps != null && WEBAPPS.equals(webapps.getName()) && webapps.getParentFile() != null) {
                            return webapps.getParentFile().getAbsolutePath();
                        }
                    }
                }
            }
        } catch (Exception ignore) {
            // 无法确定位置时使用当前目录
        }
        return CURRENT_DIR;
    }

    // ---------------------------------------------------------------- 字符串

    /**
     * 直接连接数组的各个元素
     *
     * @param array 数组
     * @return 连接后的字符串
     */
    public static String join(Object[] array) {
        return CommonUtils.join(array);
    }

    /**
     * 用分隔符连接数组的各个元素, 例如 join(["a", "b"], ",") 得 "a,b"
     *
     * @param array     数组
     * @param separator 分隔符
     * @return 连接后的字符串
     */
    public static String join(Object[] array, String separator) {
        return CommonUtils.join(array, separator);
    }

    /**
     * 用分隔符连接集合的各个元素
     *
     * @param collection 集合
     * @param separator  分隔符
     * @return 连接后的字符串
     */
    public static String join(Collection<?> collection, String separator) {
        return CommonUtils.join(collection, separator);
    }

    /**
     * 按分隔符(不是正则)拆分字符串, 空的段保留. 例如 splitString("5,,7", ",") 得 ["5", "", "7"]
     *
     * @param str       字符串
     * @param separator 分隔符
     * @return 拆分后的数组, 字符串为null或空时为空数组
     */
    public static String[] splitString(String str, String separator) {
        if (StringUtils.isEmpty(str)) {
            return new String[0];
        }
        if (StringUtils.isEmpty(separator)) {
            return new String[]{str};
        }
        List<String> list = new ArrayList<String>();
        int start = 0;
        int index;
        while ((index = str.indexOf(separator, start)) >= 0) {
            list.add(str.substring(start, index));
            start = index + separator.length();
        }
        list.add(str.substring(start));
        return list.toArray(new String[0]);
    }

    /**
     * 按分隔字符拆分字符串, 见 {@link #splitString(String, String)}
     *
     * @param str       字符串
     * @param separator 分隔字符
     * @return 拆分后的数组
     */
    public static String[] splitString(String str, char separator) {
        return splitString(str, String.valueOf(separator));
    }

    /**
     * 替换所有出现的子串(不是正则)
     *
     * @param str         字符串
     * @param oldString   被替换的子串
     * @param replacement 替换为
     * @return 替换后的字符串, 字符串为null时为null
     */
    public static String replaceAllString(String str, String oldString, String replacement) {
        if (str == null || StringUtils.isEmpty(oldString)) {
            return str;
        }
        return str.replace(oldString, replacement == null ? StringUtils.EMPTY : replacement);
    }

    /**
     * 把 1,2,...,26,27 转为 A,B,...,Z,AA, 用于列名和版本号等
     *
     * @param index 从1开始的序号
     * @return 字母, 序号小于1时为空字符串
     */
    public static String convertIntToABC(int index) {
        StringBuilder sb = new StringBuilder();
        int n = index;
        while (n > 0) {
            int rest = (n - 1) % LETTER_COUNT;
            sb.insert(0, (char) ('A' + rest));
            n = (n - 1) / LETTER_COUNT;
        }
        return sb.toString();
    }

    /**
     * 把 A,B,...,Z,AA 转为 1,2,...,26,27, 与 {@link #convertIntToABC(int)} 相反; 小写字母同样处理
     *
     * @param abc 字母
     * @return 从1开始的序号
     * @throws NumberFormatException 含有字母以外的字符或数值过大
     */
    public static int convertABCToInt(String abc) {
        if (StringUtils.isEmpty(abc)) {
            throw new NumberFormatException("Empty column name");
        }
        String upper = abc.toUpperCase();
        int result = 0;
        for (int i = 0; i < upper.length(); i++) {
            char c = upper.charAt(i);
            if (c < 'A' || c > 'Z') {
                throw new NumberFormatException(abc);
            }
            result = result * LETTER_COUNT + (c - 'A' + 1);
            if (result < 0) {
                throw new NumberFormatException(abc);
            }
        }
        return result;
    }

    /**
     * 防止脚本注入: 把 &amp; &lt; &gt; &quot; ' 换成HTML实体
     *
     * @param str 字符串
     * @return 处理后的字符串
     */
    public static String replaceScript4Xss(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 写入XML文本节点前处理XML中不能保存的字符: 控制字符(制表符和换行除外)及回车写为 "\\u000d" 这样的形式,
     * 由 {@link #readSpecailString(String)} 还原
     *
     * @param str 字符串
     * @return 可以写入XML的字符串
     */
    public static String writeSpecialString(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = null;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (isSpecialChar(c)) {
                if (sb == null) {
                    sb = new StringBuilder(str.length() + 16).append(str, 0, i);
                }
                sb.append(SPECIAL_PREFIX).append(String.format("%04x", (int) c));
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb == null ? str : sb.toString();
    }

    /**
     * 还原 {@link #writeSpecialString(String)} 处理过的字符串
     *
     * @param str 从XML中读出的字符串
     * @return 原来的字符串
     */
    public static String readSpecailString(String str) {
        if (str == null || !str.contains(SPECIAL_PREFIX)) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str.length());
        int i = 0;
        while (i < str.length()) {
            if (str.startsWith(SPECIAL_PREFIX, i) && i + 6 <= str.length()) {
                try {
                    char c = (char) Integer.parseInt(str.substring(i + 2, i + 6), 16);
                    if (isSpecialChar(c)) {
                        sb.append(c);
                        i += 6;
                        continue;
                    }
                } catch (NumberFormatException ignore) {
                    // 不是转义, 原样保留
                }
            }
            sb.append(str.charAt(i));
            i++;
        }
        return sb.toString();
    }

    private static boolean isSpecialChar(char c) {
        return (c < 0x20 && c != '\t' && c != '\n') || c == 0xFFFE || c == 0xFFFF;
    }

    // ---------------------------------------------------------------- 数字

    /**
     * 字符是否是数字 '0' 到 '9'
     *
     * @param c 字符
     * @return 是返回true
     */
    public static boolean isNum(char c) {
        return CommonUtils.isNum(c);
    }

    /**
     * 字符串是否是数字, 如 "12", "-1.5", ".5", "1e3"; 不允许前后有空白
     *
     * @param str 字符串
     * @return 是返回true
     */
    public static boolean isNumber(String str) {
        return str != null && NUMBER_PATTERN.matcher(str).matches();
    }

    /**
     * 把字符串转为数字: 整数为Integer(超出范围时为Long或BigInteger), 其余为Double
     *
     * @param str 字符串, 前后空白忽略
     * @return 数字, 不是数字时为null
     */
    public static Number string2Number(String str) {
        if (str == null) {
            return null;
        }
        String text = str.trim();
        if (!isNumber(text)) {
            return null;
        }
        try {
            if (INTEGER_PATTERN.matcher(text).matches()) {
                BigInteger value = new BigInteger(text.startsWith("+") ? text.substring(1) : text);
                if (value.bitLength() < Integer.SIZE) {
                    return value.intValue();
                }
                if (value.bitLength() < Long.SIZE) {
                    return value.longValue();
                }
                return value;
            }
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 数字转为不带科学计数法的文本, 如 1.0E10 得 "10000000000", 0.10 得 "0.1"
     *
     * @param number    数字
     * @param keepScale 为true时BigDecimal保留原有的小数位数(如 1.50 仍为 "1.50"), 否则去掉末尾的0
     * @return 文本, 数字为null时为空字符串
     */
    public static String convertNumberStringToString(Number number, boolean keepScale) {
        if (number == null) {
            return StringUtils.EMPTY;
        }
        if (number instanceof Integer || number instanceof Long || number instanceof Short
                || number instanceof Byte || number instanceof BigInteger) {
            return number.toString();
        }
        if (number instanceof Double || number instanceof Float) {
            double d = number.doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return number.toString();
            }
            return stripZeros(new BigDecimal(number.toString()));
        }
        if (number instanceof BigDecimal) {
            return keepScale ? ((BigDecimal) number).toPlainString() : stripZeros((BigDecimal) number);
        }
        try {
            return stripZeros(new BigDecimal(number.toString()));
        } catch (NumberFormatException e) {
            return number.toString();
        }
    }

    private static String stripZeros(BigDecimal decimal) {
        if (decimal.signum() == 0) {
            return "0";
        }
        return decimal.stripTrailingZeros().toPlainString();
    }

    /**
     * 无穷大和无穷小的显示文本
     *
     * @param o 值
     * @return 正无穷为"∞", 负无穷为"-∞", 其余为空字符串
     */
    public static String checkInfinity(Object o) {
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            if (d == Double.POSITIVE_INFINITY) {
                return "\u221E";
            }
            if (d == Double.NEGATIVE_INFINITY) {
                return "-\u221E";
            }
        }
        return StringUtils.EMPTY;
    }

    /**
     * 求两个升序数组的交集, 结果也是升序的
     *
     * @param a 升序数组
     * @param b 升序数组
     * @return 交集
     */
    public static int[] intersectSortedIntArray(int[] a, int[] b) {
        if (a == null || b == null) {
            return new int[0];
        }
        int[] result = new int[Math.min(a.length, b.length)];
        int count = 0;
        int i = 0;
        int j = 0;
        while (i < a.length && j < b.length) {
            if (a[i] < b[j]) {
                i++;
            } else if (a[i] > b[j]) {
                j++;
            } else {
                if (count == 0 || result[count - 1] != a[i]) {
                    result[count++] = a[i];
                }
                i++;
                j++;
            }
        }
        int[] ret = new int[count];
        System.arraycopy(result, 0, ret, 0, count);
        return ret;
    }

    // ---------------------------------------------------------------- 公式

    /**
     * 是否可以作为公式: 以"="开头的字符串
     *
     * @param o 对象
     * @return 可以返回true
     */
    public static boolean canBeFormula(Object o) {
        return o instanceof String && ((String) o).startsWith(FORMULA_PREFIX);
    }

    /**
     * 计算公式, 把结果保存在公式中; 计算出错时记录日志, 结果为 {@link Primitive#ERROR_VALUE}
     *
     * @param formula    公式
     * @param calculator 算子
     */
    public static void dealFormulaValue(FormulaProvider formula, CalculatorProvider calculator) {
        if (formula == null || calculator == null) {
            return;
        }
        try {
            formula.setResult(formula.evalValue(calculator));
        } catch (UtilEvalError e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            formula.setResult(Primitive.ERROR_VALUE);
        }
    }

    /**
     * 是否空值: null, {@link Primitive#NULL} 或空字符串
     *
     * @param o 值
     * @return 空返回true
     */
    public static boolean isNull(Object o) {
        return o == null || o == Primitive.NULL || (o instanceof String && ((String) o).length() == 0);
    }

    // ---------------------------------------------------------------- 类和反射

    /**
     * 加载类: 先用当前线程的类加载器, 再用本类的类加载器
     *
     * @param className 类名
     * @return 类
     * @throws ClassNotFoundException 找不到类
     */
    public static Class classForName(String className) throws ClassNotFoundException {
        if (className == null) {
            throw new ClassNotFoundException("null");
        }
        String name = className.trim();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                return Class.forName(name, true, loader);
            } catch (ClassNotFoundException ignore) {
                // 再用本类的类加载器
            }
        }
        return Class.forName(name, true, StableUtils.class.getClassLoader());
    }

    /**
     * 对象是否是某个类(或接口)的实例, 也按类名判断, 以识别不同类加载器加载的同名类
     *
     * @param obj   对象
     * @param clazz 类
     * @return 是返回true
     */
    public static boolean objectInstanceOf(Object obj, Class clazz) {
        return CommonUtils.objectInstanceOf(obj, clazz);
    }

    /**
     * 类是否是另一个类的子类或实现了接口, 同一个类也算
     *
     * @param clazz       类
     * @param parentClass 父类或接口
     * @return 是返回true
     */
    public static boolean classInstanceOf(Class clazz, Class parentClass) {
        return CommonUtils.classInstanceOf(clazz, parentClass);
    }

    /**
     * 读取对象的字段(含私有字段和父类的字段)
     *
     * @param obj       对象
     * @param fieldName 字段名
     * @return 字段的值
     * @throws Exception 没有这个字段
     */
    public static Object getPrivateFieldValue(Object obj, String fieldName) throws Exception {
        return findField(obj, fieldName).get(obj);
    }

    /**
     * 设置对象的字段(含私有字段和父类的字段)
     *
     * @param obj       对象
     * @param fieldName 字段名
     * @param value     值
     * @throws Exception 没有这个字段或类型不符
     */
    public static void setPrivateFieldValue(Object obj, String fieldName, Object value) throws Exception {
        findField(obj, fieldName).set(obj, value);
    }

    private static Field findField(Object obj, String fieldName) throws NoSuchFieldException {
        if (obj == null) {
            throw new IllegalArgumentException("Can not access field " + fieldName + " of null");
        }
        for (Class c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignore) {
                // 继续在父类中查找
            }
        }
        throw new NoSuchFieldException(obj.getClass().getName() + "." + fieldName);
    }

    /**
     * 用反射调用对象的无参方法
     *
     * @param obj        对象
     * @param methodName 方法名
     * @return 返回值
     * @throws Exception 没有这个方法或执行出错
     */
    public static Object invokeMethod(Object obj, String methodName) throws Exception {
        return CommonUtils.invokeMethod(obj, methodName);
    }

    /**
     * 用反射调用某个类的静态方法
     *
     * @param className      类名
     * @param methodName     方法名
     * @param parameterTypes 参数类型
     * @param args           参数
     * @return 返回值
     * @throws Exception 类或方法不存在, 或执行出错
     */
    public static Object invokeMethod(String className, String methodName, Class[] parameterTypes, Object[] args) throws Exception {
        return CommonUtils.invokeMethod(className, methodName, parameterTypes, args);
    }

    /**
     * 克隆对象: 数组逐个克隆元素, 可克隆的对象调用clone, 其余(如String, Number等不可变对象)原样返回
     *
     * @param o 对象
     * @return 克隆后的对象
     * @throws CloneNotSupportedException 克隆失败
     */
    public static Object cloneObject(Object o) throws CloneNotSupportedException {
        if (o == null) {
            return null;
        }
        if (o.getClass().isArray()) {
            int length = Array.getLength(o);
            Object copy = Array.newInstance(o.getClass().getComponentType(), length);
            boolean primitive = o.getClass().getComponentType().isPrimitive();
            for (int i = 0; i < length; i++) {
                Object element = Array.get(o, i);
                Array.set(copy, i, primitive ? element : cloneObject(element));
            }
            return copy;
        }
        if (o instanceof FCloneable) {
            return ((FCloneable) o).clone();
        }
        if (o instanceof Cloneable) {
            try {
                return CommonUtils.invokeMethod(o, "clone");
            } catch (CloneNotSupportedException e) {
                throw e;
            } catch (Exception e) {
                CloneNotSupportedException exception = new CloneNotSupportedException(e.getMessage());
                exception.initCause(e);
                throw exception;
            }
        }
        return o;
    }

    /**
     * 用映射器逐个映射列表的元素
     *
     * @param list   列表
     * @param mapper 映射器
     * @return 映射后的新列表, 列表为null时为空列表
     */
    public static List map(List list, Mapper mapper) {
        List result = new ArrayList();
        if (list == null) {
            return result;
        }
        for (int i = 0; i < list.size(); i++) {
            result.add(mapper.map(i, list.get(i), list));
        }
        return result;
    }

    // ---------------------------------------------------------------- 环境

    /**
     * 是否调试模式: 启动参数 -Ddebug=true
     *
     * @return 调试模式返回true
     */
    public static boolean isDebug() {
        return CommonUtils.isDebug();
    }

    /**
     * Java主版本号, 如 1.8 为8
     *
     * @return 主版本号
     */
    public static int getMajorJavaVersion() {
        return CommonUtils.getMajorJavaVersion();
    }

    // ---------------------------------------------------------------- 图形

    /**
     * 画布是否不支持透明色, 如打印时的画布
     *
     * @param g2d 画布
     * @return 不支持返回true
     */
    public static boolean isNotSupportARGB(Graphics2D g2d) {
        if (g2d == null) {
            return false;
        }
        if (g2d instanceof PrinterGraphics || g2d instanceof PrintGraphics) {
            return true;
        }
        GraphicsConfiguration configuration = g2d.getDeviceConfiguration();
        return configuration != null && configuration.getDevice().getType() == GraphicsDevice.TYPE_PRINTER;
    }

    /**
     * 按绘制区域调整图片的布局, 见 {@link CoreGraphHelper#changeImageLayout4Draw(Image, int, int, int)}
     *
     * @param image  图片
     * @param layout 布局
     * @param width  区域宽
     * @param height 区域高
     * @return 实际使用的布局
     */
    public static int changeImageLayout4Draw(Image image, int layout, int width, int height) {
        return CoreGraphHelper.changeImageLayout4Draw(image, layout, width, height);
    }

    /**
     * 颜色转为CSS的 "rgb(r,g,b)"
     *
     * @param color 颜色
     * @return CSS颜色, 颜色为null时为空字符串
     */
    public static String javaColorToCSSColor(Color color) {
        if (color == null) {
            return StringUtils.EMPTY;
        }
        return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
    }

    /**
     * 颜色转为带透明度的 "rgba(r,g,b,a)", a在0到1之间
     *
     * @param color 颜色
     * @return 颜色文本, 颜色为null时为空字符串
     */
    public static String javaColor2JSColorWithAlpha(Color color) {
        if (color == null) {
            return StringUtils.EMPTY;
        }
        BigDecimal alpha = new BigDecimal(color.getAlpha()).divide(new BigDecimal(MAX_ALPHA), 2, BigDecimal.ROUND_HALF_UP);
        return "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "," + stripZeros(alpha) + ")";
    }
}
