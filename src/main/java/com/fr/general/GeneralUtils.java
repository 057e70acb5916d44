/*
 * Collects static helpers that convert loosely typed values (objects to strings or numbers, JSON
 * to parameter maps), read build and version text from classpath resources, and identify the host
 * machine. Host identity is an encoded hardware UUID computed once on first use by running a
 * system command. If the command finds nothing it falls back to the D-Bus machine id file and then
 * to the first MAC address. isUUIDMatch and isMacAddressMatch compare comma-separated stored
 * values against these. MAC addresses are cached after the first lookup and shared by every
 * caller, while smaller helpers pick a locale through plugin providers, list printers, test ASCII
 * letters and format byte counts.
 */
package com.fr.general;

import com.fr.cache.Attachment;
import com.fr.general.info.impl.MacAddressGenerator;
import com.fr.general.process.ExecuteResult;
import com.fr.general.process.LocalCommandExecutorServiceImpl;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONExpandable;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.WebLocaleProvider;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.third.antlr.ANTLRException;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * This class accommodates miscellaneous functions that do not be classified
 * into other classes. The methods in this class are supposed to be migrated to
 * other classes in the future.
 *
 */
public class GeneralUtils {
    private static final int TAIL_LENGTH = 9;
    private static final int ONE_KB = 1024;

    public static final String EMAIL_SUBJECT = "SUBJECT";
    /**
     * Matches three dot-separated digit groups at the start of the text, so "10.0.5-beta" yields
     * "10.0.5"; getVersion relies on it.
     */
    public static final Pattern VERSION_PATTERN = Pattern.compile("^\\d+\\.\\d+\\.\\d+");

    private static short macMax = 0xff;
    private static int hexStep = 4;
    private static int macPara = 5;

    /**
     * Thirty thousand, passed as the timeout to every external command run here.
     */
    private static final int CMD_TIME_OUT = 30*1000;

    /**
     * isLowLetter and isUpLetter compare chars against these public bounds, so only ASCII letters
     * count; the fields are mutable, and changing them changes what isLetter accepts.
     */
    public static int ascCodeA = (int)'A';
    public static int ascCodeZ = (int)'Z';
    public static int ascCodea = (int)'a';
    public static int ascCodez = (int)'z';
    public static int ascCode0 = (int)'0';
    public static int ascCode9 = (int)'9';
    public static int ascCodef = (int)'f';
    public static int ascCodeW = (int)'W'; // ascCodeA > 64, ascCodeZ < 91,ascCodea > 96, ascCodez < 123

    private GeneralUtils() {
    }

    public static Locale createLocale(String local) {
        return createLocale(local, Locale.US);
    }

    /**
     * Offers the text to each WebLocaleProvider registered through the plugin manager, in
     * iteration order, and returns the first non-null locale. When no provider answers or no
     * manager exists, LocaleType.parse decides, falling back to defaultLocale (Locale.US in the
     * one-argument form).
     */
    public static Locale createLocale(String local, Locale defaultLocale) {
        ExtraClassManagerProvider extraClassManagerProvider = StableFactory.getMarkedObject(ExtraClassManagerProvider.XML_TAG, ExtraClassManagerProvider.class);
        if (extraClassManagerProvider != null) {
            for (Iterator iterator = extraClassManagerProvider.getArray("WebLocaleProvider").iterator(); iterator.hasNext();) {
                WebLocaleProvider locale = (WebLocaleProvider) iterator.next();
                Locale l = locale.dispatchLocale(local);
                if (l != null) {
                    return l;
                }
            }
        }
        return LocaleType.parse(local, defaultLocale);
    }

    /**
     * Returns the string representation of an object value.
     *
     * @param value an object
     * @return the string representation of the object
     */
    public static String objectToString(Object value) {
        // Null becomes the empty string before the type checks, so null input returns "".
        if (value == null) {
            value = "";
        }

        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Number) {
            return StableUtils.convertNumberStringToString((Number)value, false);
        } else if (value instanceof Date) {
            return dateToString(value);
        } else if (value instanceof Image || value instanceof Attachment) {
            return "";
        } else {
            return value.toString();
        }
    }

    /**
     * Time values use the default time format and other dates the date-time format. A result
     * ending in midnight loses its last nine characters, the time and the one character before it,
     * so a date-only value prints without a time.
     */
    private static String dateToString(Object value) {
        DefaultValues defaultValues = GeneralContext.getDefaultValues();
        if(value instanceof Time) {
            return defaultValues.getTimeFormat().format(value);
        } else {
            String result = defaultValues.getDateTimeFormat().format(value);

            if (result.endsWith("00:00:00")) {
                return result.substring(0, result.length() - TAIL_LENGTH);
            } else {
                return result;
            }
        }
    }

    /**
     * Returns a 'Number' transformed by an object value. If
     * the object is a number, returned is not a new but itself.
     *
     * @param value an object
     * @return the 'Number' counting on the object
     */
    public static Number objectToNumber(Object value) {
        return objectToNumber(value, false);
    }

    public static Number objectToNumberReturnNull(Object value){
        return objectToNumber(value, true);
    }

    /**
     * Numbers pass through unchanged; anything else is rendered with objectToString, trimmed and
     * handed to string2Number. Null input, or a string string2Number returns null for, gives null
     * when returnNULL is true and 0 otherwise.
     */
    public static Number objectToNumber(Object value, boolean returnNULL) {
        if (value == null) {
            return returnNULL ? null : 0;
        }

        if (value instanceof Number) {
            return (Number) value;
        }

        String s = objectToString(value);
        if (s != null) {
            s = s.trim();
        }
        Number v = string2Number(s);
        if (v == null && !returnNULL) {
            v = 0; //这里不应该返回new Integer(0) 否则其他返回null的地方怎么办
        }
        return v;
    }

    /**
     * 由字符串转换Number
     *
     * @param s 字符串
     * @return Number
     */
    public static Number string2Number(String s) {
        return StableUtils.string2Number(s);
    }

    /**
     * 由Json字符串恢复关键字参数，关键字是json的name属性，关键字参数是json的value属性。
     *
     * @param s Json字符串
     * @return Map
     * @throws com.fr.json.JSONException JSON异常
     */
    public static Map<String, Object> jsonString2Map(String s) throws JSONException {
        // Blank or null input yields a new empty map without parsing; other text is parsed as a
        // JSON object, and parse errors surface as JSONException.
        if (StringUtils.isNotBlank(s)) {
            return jsonObject2CalculateMap(JSONFactory.createJSON(JSON.OBJECT, s));
        } else {
            return new HashMap<String, Object>();
        }
    }

    /**
     * 由Json构造关键字参数，暂不支持嵌套
     *
     * @param json json对象
     * @return Map
     */
    public static Map<String, Object> jsonObject2CalculateMap(JSONObject json) {
        // Copies each entry; array-like values (JSONExpandable) are flattened one level into an
        // FArray of their elements, while nested objects and scalars are stored as they are.
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<Map.Entry<String, Object>> iterator = json.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof JSONExpandable) {
                FArray array = new FArray();
                JSONExpandable jsonArray = (JSONExpandable) value;
                Iterator it = jsonArray.iterator();
                while (it.hasNext()) {
                    array.add(it.next());
                }
                value = array;
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Unlike jsonObject2CalculateMap, this also converts nested objects that carry both "type" and
     * "value". Type "date" becomes a Date via DateUtils.string2Date, and type "formula" becomes a
     * Formula object holding the value text. Other nested objects stay unchanged, and keys are
     * stored as the iterator returns them.
     */
    private static Map json2Map(JSONObject json) throws JSONException {
        Map m = new HashMap();

        Iterator itr = json.keys();
        //由于没规定key是String还是Integer，暂时没处理

        while (itr.hasNext()) {
            Object key = itr.next();
            Object value = json.get(key.toString());
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                FArray a = new FArray<>();
                for (int i = 0; i < array.length(); i++) {
                    value = array.get(i);
                    a.add(value);
                }
                value = a;
            } else if (value instanceof JSONObject) {
                JSONObject obj = (JSONObject) value;
                if (obj.opt("type") != null && obj.opt("value") != null) {
                    if (ComparatorUtils.equals(obj.get("type"), "date")) {
                        value = DateUtils.string2Date(obj.get("value").toString(), false);
                    } else if (ComparatorUtils.equals(obj.get("type"), "formula")) {
                        FormulaProvider f = (FormulaProvider) StableFactory.createXmlObject("Formula");
                        f.setContent(obj.get("value").toString());
                        value = f;
                    }
                }

            }
            m.put(key, value);
        }
        return m;
    }

    public static Class classForName(String className) throws ClassNotFoundException, NoClassDefFoundError {
        return StableUtils.classForName(className);
    }

    /**
     * 处理含有公式或模板语句的计算的(预)执行顺序判断
     * @param obj  参数
     * @param value 计算
     * @param p     公式环境
     */
    public static void dealBuidExecuteSequence(Object obj, List value,
                                               CalculatorProvider p) {
        // Only non-empty formulas are parsed against the calculator, and trav4HuntBIL adds what it
        // finds to value; an ANTLR parse failure is logged rather than thrown.
        if (obj instanceof FormulaProvider) {
            FormulaProvider formula = (FormulaProvider) obj;
            if (formula.isEmpty()) {
                return;
            }
            try {
                formula.parse(p).trav4HuntBIL(value);
            } catch (ANTLRException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 读取编译信息
     * @return 编译信息
     */
    public static String readBuildNO() {
	    // Reads the resource at buildPath, which defaults to report_build.txt and can be replaced
	    // through setBuildPath.
	    return readBuildNO(buildPath);
    }

    private static String buildPath = "report_build.txt";

    public static void setBuildPath(String newBuildPath) {
        // Blank paths are ignored so the previous path stays in effect.
        if (StringUtils.isNotBlank(newBuildPath)) {
            buildPath = newBuildPath;
        }
    }

    private static String versionPath = "version-core.txt";

    /**
     * 读取编译信息
     * @param buildPath 文件路径
     * @return 编译信息
     */
    public static String readBuildNO(String buildPath) {
        return readBuildNO(IOUtils.readResource(buildPath));
    }

    /**
     * 读取编译信息
     * @return 编译信息
     */
    private static String readBuildNO(InputStream is) {
        // Keeps only the text after the last hyphen, so "core-build-5678" returns "5678". Text
        // without a hyphen, including the localized no-build message, comes back whole.
        String fullBuildNO = readFullBuildNO(is);
        if (fullBuildNO == null) {
            throw new NullPointerException("fullBuildNo should not be null");
        }
        return fullBuildNO.contains("-") ? fullBuildNO.substring(fullBuildNO.lastIndexOf("-") + 1, fullBuildNO.length()) : fullBuildNO;
    }

    /**
     * The localized no-build message is returned as is. Otherwise the leading x.y.z part is
     * extracted, so "11.0.2 build" gives "11.0.2", and text without one yields the empty string.
     */
    public static String getVersion(String locNoBuild) {
        String version = "";
        String noBuild = InterProviderFactory.getProvider().getLocText("Fine-Core_Basic_About_No_Build");
        if (ComparatorUtils.equals(noBuild, locNoBuild)) {
            return noBuild;
        }
        Matcher m = GeneralUtils.VERSION_PATTERN.matcher(locNoBuild);
        if (m.find()) {
            version = m.group();
        }
        return version;
    }

    public static String getVersion() {
        return getVersion(readFullVersionNO());
    }

    public static String readFullBuildNO() {
        return readFullBuildNO(IOUtils.readResource(buildPath));
    }

    /**
     * Reads version-core.txt, which getVersion reduces to its x.y.z prefix.
     */
    public static String readFullVersionNO() {
        return readFullBuildNO(IOUtils.readResource(versionPath));
    }

    /**
     * Reads the whole stream as text and logs an encoding failure. An empty result falls back to
     * the localized no-build message, so callers get that message instead of an empty string.
     */
    private static String readFullBuildNO(InputStream is) {
        String fullBuildNO = null;
        try {
            fullBuildNO = IOUtils.inputStream2String(is);
        } catch (UnsupportedEncodingException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        if (StringUtils.isNotEmpty(fullBuildNO)) {
            return fullBuildNO;
        }
        return InterProviderFactory.getProvider().getLocText("Fine-Core_Basic_About_No_Build");
    }

    /**
     * 获得UUID.
     *
     */
    public static final String getUUID() {
    	// The value is computed once, when UUIDHolder is first initialized, and reused afterwards;
    	// later hardware changes are not seen.
    	return UUIDHolder.UUID;
    }

    /**
     * Holder idiom: the JVM initializes UUID on first access, so the external commands run only
     * when a UUID is first needed.
     */
    private static class UUIDHolder{
    	static final String UUID = execGetUUID();
    }

    /**
     * Gathers alternative encoded ids: one per MAC address (app name plus the lowercased address)
     * and, when present, the DMI product UUID and the D-Bus machine id. Any exception discards
     * everything gathered so far and yields an empty array.
     */
    public static final String[] getPossibleUUIDs() {
    	List<String> list = new ArrayList<String>();
        try {
            addConcatUUIDsTo(list);
            addCommandUUIDsTo(list);
            return list.toArray(new String[0]);
        } catch (Exception e) {
            return new String[0];
        }
    }

    private static void addConcatUUIDsTo(List<String> list) throws IOException {
        for (String addr : getMacAddresses()) {
            list.add(encodeString(ProductConstants.APP_NAME + addr.toLowerCase()));
        }
    }

    private static void addCommandUUIDsTo(List<String> list) throws UnsupportedEncodingException, FileNotFoundException {
        File file = new File("/sys/devices/virtual/dmi/id/product_uuid");
        if (file.exists()) {
            list.add(encodeString(IOUtils.inputStream2String(new FileInputStream(file)).trim()));
        }

        File file2 = new File("/var/lib/dbus/machine-id");
        if (file2.exists()) {
            list.add(encodeString(IOUtils.inputStream2String(new FileInputStream(file2)).trim()));
        }
    }

    public static String getAvailableUUIDForContainer() {
        //首先获得容器UUID
        final LocalCommandExecutorServiceImpl localCommandExecutorService = new LocalCommandExecutorServiceImpl();
        // Reads the cgroup listing of process 1 with the shared timeout; its lines are scanned for
        // a Docker path below.
        ExecuteResult executeResult = localCommandExecutorService.executeCommand(new String[]{"cat", "/proc/1/cgroup"}, CMD_TIME_OUT);
        String containerUUID = checkResult4ContainerId(executeResult);
        if (StringUtils.isEmpty(containerUUID)) {
            // 如果没有则调用原来的方法（一般情况下是docker，但无法确保所有docker版本）
            FineLoggerFactory.getLogger().info("container-id is empty, try obtain uuid info");
            return GeneralUtils.getUUID();
        }
        return containerUUID;
    }

    /**
     * Returns the empty string on timeout (exit code -1), missing output, or output without
     * DOCKER. Otherwise it returns what follows the DOCKER path marker built by
     * StableUtils.pathJoin on the first line containing it. The output is uppercased first, so the
     * id comes back in upper case.
     */
    private static String checkResult4ContainerId(ExecuteResult executeResult) {
        final String executeOut = executeResult.getExecuteOut();
        final int exitCode = executeResult.getExitCode();
        //timeout
        if (exitCode == -1 || executeOut == null) {
            return "";
        }
        final String executeOutUpper = executeOut.toUpperCase();
        //容器 ID 在系统日志中 docker 后面。这里做了处理，有时会显示 docker-containerid
        if (!executeOutUpper.contains("DOCKER")) {
            return "";
        }
        String[] split = executeOutUpper.split("\n");
        for (String str : split) {
            String pathStr = StableUtils.pathJoin("DOCKER", "");
            int pathLen = pathStr.length();
            if (str.contains(pathStr)) {
                int index = str.indexOf(pathStr);
                if (index < str.length()) {
                    return str.substring(index + pathLen);
                }
            }
        }
        return "";
    }

	/**
	 * Runs wmic on Windows and dmidecode elsewhere, and takes the UUID that checkResult4UUID
	 * parses out. An empty result or any Throwable falls back to the app name followed by the
	 * first lowercased MAC address; if that lookup also fails, the text stays as it was. The
	 * result is encoded, and if encoding throws, an encoded app name is returned instead.
	 */
	private static String execGetUUID() {
		String uuid = "";
        final String systemName = System.getProperty("os.name", "");
		try {
			String[] cmd = systemName.startsWith("Windows") ? new String[]{"wmic", "csproduct", "list","full"} : new String[]{"dmidecode", "-t", "1"};
            final LocalCommandExecutorServiceImpl localCommandExecutorService = new LocalCommandExecutorServiceImpl();
            ExecuteResult executeResult = localCommandExecutorService.executeCommand(cmd, CMD_TIME_OUT);
            uuid = checkResult4UUID(executeResult);
            if (StringUtils.isEmpty(uuid)) {
                uuid = ProductConstants.APP_NAME + getMacAddress().toLowerCase();
            }
		} catch (Throwable e) {
			try {
				uuid = ProductConstants.APP_NAME + getMacAddress().toLowerCase();
			} catch (IOException e1) {
			}
		}
		try {
			return encodeString(uuid);
		} catch (Throwable e) {
			return CodeUtils.passwordEncode(ProductConstants.APP_NAME);
		}
	}

    private static String encodeString(String uuid) {
        // DesUtils.isRandomEnc chooses between hex encoding and getEncString. Every UUID and
        // MAC-derived id goes through here, so stored values only match ids produced under the
        // same mode.
        if (DesUtils.isRandomEnc()) {
            return DesUtils.encodeWithHex(uuid);
        } else {
            return DesUtils.getEncString(uuid);
        }
    }

	/**
	 * 通过硬件信息来判断这个主机是否是这个reportlet
	 *
     *
     * @param uuids 用逗号隔开
	 * @return 是则true 否则false
	 */
	public static boolean isUUIDMatch (String uuids) {
		if (StringUtils.isEmpty(uuids)) {
			//如果“可用主机”填写为空，则全部通过！
			return true;
		}

		//保存起来的UUID
		String retVal[] = (uuids.toUpperCase()).split(",");
		//现在的UUID
		String nowVal = getUUID().toUpperCase();

		// First pass: compares each trimmed stored entry with the cached UUID; both sides were
		// uppercased, so case does not matter.
		for (String aRetVal : retVal) {
			if (ComparatorUtils.equals(nowVal, aRetVal.trim())) {
				return true;
			}
		}

        //如果没有找到，在备选的能够生成算法中寻找
        String[] possibleUUIDs = getPossibleUUIDs();
        // Second pass: checks every stored entry against each alternative id from
        // getPossibleUUIDs, again in upper case, so a host can still match when its primary UUID
        // source differs.
        for (String aRetVal : retVal ) {
            for (String possibleUUID : possibleUUIDs) {
                if (StringUtils.equals(aRetVal, possibleUUID.toUpperCase())) {
                    return true;
                }
            }
        }

		return false;
	}

	/**
	 * mac列表，不保证顺序
	 */
	private static String[] macAddress = null;


	/**
	 * 返回当前主机mac地址列表，已经encode，不保证切换主板网络后顺序
	 */
    public static final synchronized String[] getMacAddresses() throws IOException {
        // Synchronized lazy cache: MacAddressGenerator runs once and the same array instance is
        // returned to every caller, so changes to its elements are seen by all later callers.
        if(macAddress == null) {
            macAddress = new MacAddressGenerator().generate();
        }
        return macAddress;
    }

    /**
     * Logs a captured exception at debug level and carries on. Unless the command timed out or
     * gave no output, it takes the first output line containing UUID and strips every "=", "UUID"
     * and ":", so "UUID: 4C4C-44" becomes "4C4C-44". When no line qualifies it falls back to the
     * trimmed D-Bus machine id, then to the empty string.
     */
    private static String checkResult4UUID(ExecuteResult executeResult) throws Exception {
        if (executeResult.getEx() != null) {
            //容错处理
            FineLoggerFactory.getLogger().debug(executeResult.getErrorMsg());
        }
        //timeout
        if (executeResult.getExitCode() != -1 && executeResult.getExecuteOut() != null) {
            String[] strs = executeResult.getExecuteOut().toUpperCase().split("\n");
            int strLen = strs.length;
            for (int i = 0; i < strLen; i++) {
                if (strs[i].indexOf("UUID") != -1) {
                    return strs[i].replaceAll("=", "").replaceAll("UUID", "").replaceAll(":", "").trim();
                }
            }
        }

        File file = new File("/var/lib/dbus/machine-id");
        if (file.exists()) {
            return IOUtils.inputStream2String(new FileInputStream(file)).trim();
        }

        return "";

    }

	/**
	 * 判断给出的mac地址是否与当前主机的mac地址匹配
	 *
     *
     * @param macs mac地址，逗号分隔
	 *
	 * @return 为空或有一个匹配则true 否则false
	 */
	public static boolean isMacAddressMatch(String macs) throws IOException {
        // A blank list matches any host.
        if (StringUtils.isBlank(macs)) {
            return true;
        }
        //不管是mac地址还是key统一把-换成:
        macs = macs.replaceAll("-", ":");
		String[] macList = getMacAddresses();

        //现在的机器的mac地址
        int macsLen = macList.length;
        for (int i = 0; i < macsLen; i++) {
            // Uppercases the array cached by getMacAddresses in place, so every later caller of
            // getMacAddresses also receives uppercase entries.
            macList[i] = macList[i].toUpperCase();
        }

        //保存起来的mac地址
        String[] nowMacArr = macs.split(",");
        macsLen = nowMacArr.length;
        for (int i = 0; i < macsLen; i++) {
			// Returns on the first supplied entry found among the host's addresses.
			if (ArrayUtils.contains(macList, nowMacArr[i].toUpperCase())){
				return true;
			}
		}

		return false;
    }

	/**
	 * 返回当前主机Mac地址，已经encode
	 * @see #getMacAddresses()
	 */
    public static String getMacAddress() throws IOException {
        String[] macs = getMacAddresses();
        // With no addresses the result is the empty string, which execGetUUID then appends to the
        // app name.
        if (ArrayUtils.getLength(macs) == 0) {
            return ("");
        }

        //可能有多个mac地址
        return macs[0];
    }

    public static String[] getSystemPrinterNameArray() {
        List<String> ret = new ArrayList<String>();
        // Lists services able to print an auto-sensed input stream with no extra attributes; an
        // empty lookup gives an empty array.
        PrintService[] pservices = PrintServiceLookup.lookupPrintServices(DocFlavor.INPUT_STREAM.AUTOSENSE,
                new HashPrintRequestAttributeSet());
        for (int i = 0; i < pservices.length; i++) {
            ret.add(pservices[i].getName());
        }
        return ret.toArray(new String[ret.size()]);
    }

    /**
     * ASCII letters only: 'q' and 'Q' pass, while digits, '_' and letters outside A-Z and a-z
     * fail.
     */
    public static boolean isLetter(char ch) {
        return isLowLetter(ch) || isUpLetter(ch);
    }

    private static boolean isLowLetter(char ch) {
        if (ch >= ascCodea && ch <= ascCodez) {
            return true;
        }
        return false;
    }

    private static boolean isUpLetter(char ch) {
        if (ch >= ascCodeA && ch <= ascCodeZ) {
            return true;
        }
        return false;
    }

    /**
     * 将字节数转换为KB,MB等单位，保留两位小数
     */
    @NotNull
    @Nls
    public static String formatBytesSize(double size) {
        //1024 bytes in 1 Kilobyte
        boolean isSizeInBytes = size < ONE_KB;
        String unit;
        final int exp;
        BigDecimal bigDecimal;
        if (isSizeInBytes) {
            exp = 0;
            // Values below 1024, including negatives, stay in bytes, and only exactly zero takes
            // the singular "byte", so 0 prints "0.00 byte" and 1 prints "1.00 bytes".
            unit = "byte" + (AssistUtils.equals(size, 0.0) ? "" : "s");
            bigDecimal = BigDecimal.valueOf(size);
        } else {
            // The int cast floors log base 1024, and the unit letter is taken at exp - 1. So 1536
            // gives exp 1 and "1.50 KB", and 3145728 gives exp 2 and "3.00 MB".
            exp = (int) (Math.log(size) / Math.log(ONE_KB));
            unit = "KMGTPEZYDN".charAt(exp - 1) + "B";
            bigDecimal = new BigDecimal(String.valueOf(size / Math.pow(ONE_KB, exp)));
        }
        // Both branches round to two decimals with half-up rounding, and toPlainString avoids
        // exponent notation.
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.toPlainString() + " " + unit;
    }
}
