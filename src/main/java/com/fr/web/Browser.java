/*
 * Parses a request's User-Agent header into a browser family and version, then answers rendering
 * questions from those values. resolve lowercases the agent and tries four regexes in a fixed
 * order: webkit, opera, msie, mozilla. The first match supplies the browser name and version
 * string. Most predicates combine isIE, which also accepts agents containing "trident" or "edge",
 * with versionLessThan or an exact version string. The __boxModel__ request parameter chooses
 * between box model and quirks model. Setters let callers build or adjust an instance without a
 * request.
 */
package com.fr.web;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.web.BrowserProvider;
import com.fr.web.utils.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * BrowserProvider的报表JAVA版实现
 */
public class Browser implements BrowserProvider {
    
    /**
     * Holds the first regex group matched in the agent: webkit, opera, msie or mozilla. It stays
     * null when no pattern matches.
     */
    private String browser;
    private String version;
    private String userAgent = "";
    private String terminal;
    private boolean boxModel = true;
    
    /**
     * The order of these patterns matters because many agents contain several of these tokens. A
     * Chrome agent contains both "webkit" and "mozilla", and it is classified as webkit because
     * that pattern is tried first.
     */
    private static Pattern[] uaPatterns = {
            Pattern.compile("(webkit)[ \\/]([\\w.]+)"), Pattern.compile("(opera)(?:.*version)?[ \\/]([\\w.]+)"),
            Pattern.compile("(msie) ([\\w.]+)"), Pattern.compile("(mozilla)(?:.*? rv:([\\w.]+))?")};
    
    /**
     * 创建浏览器
     * @param request 浏览器请求
     * @return 浏览器实例
     */
    public static Browser resolve(HttpServletRequest request) {
        // The header is lowercased here, so all later substring checks on userAgent use lowercase
        // tokens.
        String agent = String.valueOf(request.getHeader("user-agent")).toLowerCase();
        String terminal = String.valueOf(request.getHeader("terminal"));
        if (terminal == null) {
            terminal = "";
        }
        Browser user = new Browser();
        user.userAgent = agent;
        user.terminal = terminal;
        // Trace for the agent "mozilla/4.0 (compatible; msie 8.0; ...)": the webkit and opera
        // patterns find nothing, msie matches, and the result is browser "msie" with version
        // "8.0".
        for (Pattern pattern : uaPatterns) {
            Matcher matcher = pattern.matcher(agent);
            if (matcher.find()) {
                user.browser = matcher.group(1);
                user.version = matcher.group(2);
                break;
            }
        }
        // Quirks model is selected only when the parameter is exactly "false". Any other value, or
        // no value, keeps boxModel true.
        if ("false".equals(WebUtils.getHTTPRequestParameter(request, "__boxModel__"))) {
            user.boxModel = false;
        }
        return user;
    }
    
    public String getUserAgent(){
        return userAgent;
    }
    
    @Override
    public String getBrowser() {
        return browser;
    }
    
    public String getTerminal() {
        return terminal;
    }
    
    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }
    
    @Override
    public boolean supportBoxModel() {
        return boxModel;
    }
    
    @Override
    public boolean isLowIEVersion() {
        return isIE() && versionLessThan("9.0");
    }
    
    public boolean isLowIEVersionQuicksModel() {
        return isIE() && versionLessThan("9.0") && isQuirksModel();
    }
    
    public String getVersion() {
        return version;
    }
    
    @Override
    public boolean isIE() {
        // Agents containing trident or edge count as IE even when another pattern set browser and
        // version. For example, an Edge agent matches webkit first, so its version is the webkit
        // number, such as 537.36, and IE version checks like versionLessThan("9.0") come out
        // false.
        return "msie".equals(browser)
                || userAgent.contains("trident")//IE11
                || userAgent.contains("edge");//Microsoft Edge
    }
    
    private boolean isOpera() {
        return "opera".equals(browser);
    }
    
    @Override
    public boolean isWebkit() {
        return "webkit".equals(browser);
    }
    
    @Override
    public boolean isFireFox() {
        return "mozilla".equals(browser);
    }
    
    @Override
    public boolean isNeedAppendBlankTD() {
        // The agent is lowercased again because setUserAgent can store a string with mixed case.
        return isWebkit() && !userAgent.toLowerCase().contains("chrome");
    }
    
    /**
     * Compares dotted versions numerically, segment by segment, and treats missing segments as 0.
     * A null version counts as less than everything. For example, "8.0" against "9.0" gives 8 < 9,
     * so true. "10.0" against "9.0" gives 10 > 9, so false. Equal versions return false. A segment
     * that is not an integer makes Integer.parseInt throw NumberFormatException.
     */
    private boolean versionLessThan(String tar) {
        if (version == null) {
            return true;
        }
        String[] s1 = version.split("\\.");
        String[] s2 = tar.split("\\.");
        int max = Math.max(s2.length, s1.length);
        for (int i = 0; i < max; i++) {
            int v1 = s1.length > i ? Integer.parseInt(s1[i]) : 0;
            int v2 = s2.length > i ? Integer.parseInt(s2[i]) : 0;
            if (v1 < v2) {
                return true;
            }
            if (v1 > v2) {
                return false;
            }
        }
        return false;
    }
    
    /**
     * 下载使用该种编码
     *
     * @param fileName 文件名
     * @return 编码后的文件名
     * @throws UnsupportedEncodingException
     */
    public String getEncodedFileName4Download(String fileName) throws UnsupportedEncodingException {
        // IE-like agents get URL-encoded names; note that URLEncoder turns a space into '+'. Other
        // agents get the UTF-8 bytes reinterpreted as ISO-8859-1 characters. Each byte becomes one
        // char, so a Latin-1 header writer sends the original UTF-8 bytes.
        boolean isIE = isIE() || isIE11() || (userAgent.contains("chromeframe"));
        if (isIE) {
            return URLEncoder.encode(fileName, "UTF-8");
        } else {
            return new String(fileName.getBytes("UTF-8"), "ISO8859-1");
        }
    }
    
    @Override
    public boolean supportTransparentImage() {
        return !isIE() || !versionLessThan("7.0");
    }
    
    public boolean shouldLoadCanvas() {
        return isIE() || isIE11();
    }
    
    public boolean shouldSetContentTypeOnZipDownload() {
        return !isIE();
    }
    
    public boolean supportGzip() {
        // Gzip is also turned off for webkit agents when J2EEContainer has identified the server
        // as WebLogic at startup.
        return !isLowIEVersion() //低版本IE不用Gzip
                && !(isWebkit() && J2EEContainer.isWebLogic());//WebLogic环境chrome，safari不能开gzip
    }
    
    public void setHrefOnArea(Tag tag) {
        if (!isFireFox()) {
            // Firefox gets no href. IE 6.0 and later gets "###". Everything else, including IE
            // with an unknown version, gets javascript:void(0).
            if (isIE() && !versionLessThan("6.0")) {
                tag.attr("href", "###");
            } else {
                tag.attr("href", "javascript:void(0)");
            }
        }
    }
    
    @Override
    public boolean shouldWrapCenter() {
        return isIE();
    }
    
    @Override
    public boolean shouldModifyWidth4PainterAccordingToBorderWidth() {
        return isIE();
    }
    
    @Override
    public boolean shouldDoSomeStuff4MissingRightBorderOfTable() {
        return isWebkit();
    }
    
    @Override
    public boolean justDealWithTheHiddenRowsOfTail(boolean isBegRow) {
        return isIE() && (versionLessThan("8.0") || ((ComparatorUtils.equals(version, "8.0") || ComparatorUtils.equals(version, "9.0")) && isQuirksModel()));
    }
    
    private boolean lessInIEOr8NotTradition(boolean normal) {
        return versionLessThan("8.0") || (ComparatorUtils.equals(version, "8.0") && !normal);
    }
    
    @Override
    public boolean isNoBlurInImage() {
        // This reduces to: true for every agent not classified as mozilla, plus mozilla-classified
        // agents that isIE accepts through trident or edge.
        return isIE() || !isFireFox() || isWebkit();
    }
    
    @Override
    public boolean shouldConsiderHeavyTD() {
        return !isIE() || versionLessThan("6.0") || !isQuirksModel();
    }
    
    /**
     * 对于使用base64编码的图片是否可以直接解码
     *
     * @return 非IE或IE9及以上返回true
     */
    public boolean supportIMAGEBase64Decode() {
        return !(isIE() && versionLessThan("9.0"));
    }
    
    /**
     * 是否支持canvas
     *
     * @return 支持canvas
     */
    @Override
    public boolean supportCanvas() {
        // Returns false only for a mozilla match whose version is below 2.0.1, or a webkit match
        // whose version is below 533.1. Every other agent counts as supporting canvas.
        return !(lessFireFox4Canvas() || lessWebkit4Canvas());//以下版本不支持
    }
    
    @Override
    public boolean isIE11() {
        // This is true when the mozilla pattern captured an rv value of exactly "11.0". That value
        // comes from the "rv:11.0" token in the agent.
        return isFireFox() && ComparatorUtils.equals(version, "11.0");
    }
    
    private boolean lessFireFox4Canvas() {
        return isFireFox() && versionLessThan("2.0.1");
    }
    
    private boolean lessWebkit4Canvas() {
        return isWebkit() && versionLessThan("533.1");
    }
    
    @Override
    public boolean needAdjustLineHeight() {
        return isWebkit();
    }
    
    @Override
    public boolean shouldWriteResizableFeature() {
        return isIE();
    }
    
    @Override
    public boolean shouldConsiderVML() {
        return isIE() && versionLessThan("7.0");
    }
    
    @Override
    public boolean shouldRelativePosition4ZoomCSS() {
        return isIE();
    }
    
    @Override
    public String getFlashPlayerInstallerURL() {
        return isIE() ? "\\flashplayers\\flash_player_windows_ie.exe"
                : "\\flashplayers\\flash_player_windows_other.exe";
    }
    
    @Override
    public boolean isQuirksModel() {
        return !boxModel;
    }
    
    @Override
    public boolean shouldConsiderLineBorder() {
        return isIE() && versionLessThan("6.0") && boxModel;
    }
    
    public boolean shouldCheckHTMLType() {
        return isIE() && versionLessThan("9.0");
    }
    
    @Override
    public boolean shouldAddHiddenTr() {
        return isIE() && (ComparatorUtils.equals(version, "9.0") || ComparatorUtils.equals(version, "10.0"));
    }

    public boolean isMobile() {
        return isIPhoneBrowser() || isIPadBrowser() || isAndroidBrowser();
    }

    public boolean isIOSBrowser() {
        return isIPhoneBrowser() || isIPadBrowser();
    }

    public boolean isIPhoneBrowser() {
        // The test uses > 0, so a token at the very start of the agent string does not count.
        return userAgent.indexOf("iphone") > 0 ;
    }

    public boolean isIPadBrowser() {
        return userAgent.indexOf("ipad") > 0 ;
    }

    public boolean isAndroidBrowser() {
        return userAgent.indexOf("android") > 0;
    }
    
    @Override
    public boolean isUseTDWidthInTable() {
        //ie10下及以上的table普遍采用第一个tr中td的宽度
        return isIE() && ComparatorUtils.equals(version, "10.0");
    }
    
    @Override
    public boolean countHiddenItemForSpan() {
        return isIE() && (ComparatorUtils.equals(version, "8.0") || ComparatorUtils.equals(version, "9.0")) && isQuirksModel();
    }
    
    public void setBrowser(String browser) {
        this.browser = browser;
    }
    
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }
    
    public void setBoxModel(boolean boxModel) {
        this.boxModel = boxModel;
    }
    
    @Override
    public boolean skipEmptyPart() {
        return isIE() && ComparatorUtils.equals(version, "6.0");
    }
    
    @Override
    public boolean addHiddenTRAhead() {
        return isIE() && !isQuirksModel() && (ComparatorUtils.equals(version, "6.0") || ComparatorUtils.equals(version, "7.0"));
    }
    
    @Override
    public boolean fixRowByBorder() {
        return isIE() && !isQuirksModel() && (ComparatorUtils.equals(version, "6.0") || ComparatorUtils.equals(version, "7.0"));
    }
    
    @Override
    public boolean fixFrozenOffsetByBorder() {
        return isFireFox() || (isIE() && !versionLessThan("7.0"));
    }
    
    @Override
    public String toString() {
        // Used for logging or debugging. If put fails, the error is logged and whatever entries
        // were already added are still returned.
        JSONObject jo = new JSONObject();
        try {
            jo.put("Browser", browser);
            jo.put("Version", version);
            jo.put("Agent", userAgent);
            jo.put("BoxModel", boxModel);
            jo.put("terminal",terminal);
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }
        return jo.toString();
    }
}
