/*
 * Holds the string keys used as web request parameter names, login and token field names, and
 * header values. Most are plain compile-time constants. ALL gathers the report-related keys into
 * one array, and KEY_WORD_DESCRIPTION_MAP, filled once in the static block, gives a display label
 * for each key in ALL and for VIEWLET. The class is abstract but has no abstract members;
 * ParameterConsts subclasses it and adds nothing.
 */
package com.fr.general.web;

import java.util.HashMap;
import java.util.Map;

/**
 * web parameter  关键字一览
 */
public abstract class ParameterConstants {
    /**
     * FILE holds the value text, not file. FILE, IMAGE and OTHER are in neither ALL nor the
     * description map.
     */
    public final static String FILE = "text";
    public final static String IMAGE = "image";
    public final static String OTHER = "other";
    /**
     * This field comes before the static block in textual order, so it is already created when
     * that block runs its puts.
     */
    public final static Map<String,String> KEY_WORD_DESCRIPTION_MAP = new HashMap<>();
    public final static String VIEWLET = "viewlet";
    /**
     * VIEWLETS, unlike VIEWLET, has no entry in the description map.
     */
    public final static String VIEWLETS = "viewlets";
    public final static String OP = "op";
    public final static String FORMLET = "formlet";

    /**
     * 用户名
     */
    public final static String FINE_USERNAME = "fine_username";

    /**
     * 密码
     */
    public final static String FINE_PASSWORD = "fine_password";

    /**
     * 显示的用户名
     */
    public final static String FINE_DISPLAY_NAME = "fine_display_name";

    /**
     * 角色
     */
    public final static String FINE_ROLE = "fine_role";

    /**
     * 部门
     */
    public final static String FINE_POSITION = "fine_position";

    /**
     * 认证token name
     */
    public final static String TOKEN_NAME = "fine_auth_token";

    /**
     * token前缀
     */
    public static final String AUTHORIZATION_PREFIX = "Bearer ";

    /**
     * 认证的key
     */
    public static final String AUTHORIZATION_HEADER = "Authorization";

    /**
     * The four fr_ keys are marked deprecated, so the compiler warns wherever they are still used.
     */
    @Deprecated
    public final static String FINE_OLD_USERNAME = "fr_username";

    @Deprecated
    public final static String FINE_OLD_PASSWORD = "fr_password";

    @Deprecated
    public final static String FINE_OLD_ROLE = "fr_authority";

    @Deprecated
    public final static String FINE_OLD_POSITION = "fr_userposition";

    /**
     * 报表显示SessionID
     */
    public final static String SESSION_ID = "sessionID";

    public final static String REPORTLET = "reportlet";

    public final static String RESULTLET = "resultlet";

    public final static String REPORTLETS = "reportlets";

    /**
     * Double-underscore constants repeat their lower-case values, so __PARAMETERS__ is sent as
     * __parameters__.
     */
    public final static String __PARAMETERS__  = "__parameters__";

    /**
     * Unlike its neighbours, this value is upper case and does not echo the constant name. It is
     * left out of ALL and the map.
     */
    public final static String __MPCACHEID__  = "__FR_MOBILE_PARAM_CACHE__";



    /**
     * 手机版重定向所带参数
     */
    public final static String __REDIRECT__ = "__redirect__";

    public final static String REPORT_XML = "reportXML";

    public final static String EDIT_REPORT_XML = "editReportXML";

    /**
     * 以内嵌方式导出PDF
     */
    public final static String EXPORT_PDF_EMBED = "__embed__";

    public static final String CLUSTER_REDIRECT = "cluster_redirect";

    /**
     * The value reads __cluster_rd_share, which does not follow the constant name.
     */
    public static final String CLUSTER_REDIRECT_SHEAR = "__cluster_rd_share";

    public static final String REDIRECT_FROM = "__redirect_from";


    /**
     * 分页预览个别后台参数
     */
    public static final String __PI__ = "__pi__";

    /**
     * 调试模式
     */
    public static final String __ISDEBUG__ = "__isdebug__";

    /**
     * 压测
     */
    public static final String __ISJMETER__ = "__isjmeter__";

    /**
     * 导出文件名
     */
    public static final String __FILENAME__ = "__filename__";

    /**
     * 分页预览是否显示toolbar
     */
    public static final String __SHOWTOOLBAR__ = "__showtoolbar__";


    /**
     * 控制按页面格式模板设置的页大小导出
     */
    public final static String __BYPAGESIZE__ = "__bypagesize__";

    /**
     * 合并为一张Sheet打印
     */
    public final static String __SINGLESHEET__ = "__singlesheet__";

    /**
     * 导出flash类型主动加首页
     */
    public final static String __FLASH_FIRSTPAGEMARK__ = "__flashfirstpm__";

    /**
     * The value drops the underscores between words, so the key is __cumulatepagenumber__.
     */
    public final static String __CUMULATE_PAGE_NUMBER__ = "__cumulatepagenumber__";

    /**
     * This key has one leading underscore and none trailing. Its map label is a descriptive phrase
     * instead of the constant name.
     */
    public final static String _FRSCHEDULE = "_frschedule";


    /**
     * Cut页
     */
    public static final String __CUTPAGE__ = "__cutpage__";

    /**
     * 手机移动平台app版的标识
     */
    public static final String __MOBOILEAPP__ = "__mobileapp__";

    /**
     * 任务进度信息标识
     */
    public static final String __PROCESSTASKID__ = "__processtaskid__";
    public static final String __ALLPROCESSTASKID__ = "__allprocesstaskid__";

    /**
     * 任务信息：id，状态，名字，发送者
     */

    public static final String FR_TASK_ID = "fr_task_id";
    /**
     * None of the four fr_task_ keys appears in ALL.
     */
    public static final String FR_TASK_STATE = "fr_task_state";
    public static final String FR_TASK_NAME = "fr_task_name";
    public static final String FR_TASK_SENDER = "fr_task_sender";


    /**
     * 记录stash数据的参数
     */
    public static final String STASH_DATA = "stash_data";
    /**
     * This value is STASH_DATA's value with _imported appended, and neither key is in ALL.
     */
    public static final String STASH_DATA_IMPORTED = "stash_data_imported";

    public final static String __ADDPREFIX__ = "__addprefix__";

    public final static String __QUIRKSIE__ = "__quirksie__";

    /**
     * ALL holds 24 keys, and each has an entry in the description map. __locale__ is written as a
     * literal here because no constant defines it.
     */
    public static final String[] ALL = {OP, FORMLET, SESSION_ID, REPORTLET, REPORTLETS, RESULTLET, __PARAMETERS__, "__locale__",
            REPORT_XML, EDIT_REPORT_XML,
            EXPORT_PDF_EMBED,
            CLUSTER_REDIRECT, CLUSTER_REDIRECT_SHEAR, REDIRECT_FROM, __PI__, __ISDEBUG__, __ISJMETER__, __FILENAME__, __SHOWTOOLBAR__,
            __BYPAGESIZE__, __SINGLESHEET__, __FLASH_FIRSTPAGEMARK__, __CUMULATE_PAGE_NUMBER__, _FRSCHEDULE};

    static {
        // Runs once at class initialisation. Most labels are the upper-case constant name, but OP,
        // SESSION_ID and _FRSCHEDULE get readable labels. VIEWLET is the only key here that is not
        // in ALL.
        KEY_WORD_DESCRIPTION_MAP.put(OP, "Operating-Parameters");
        KEY_WORD_DESCRIPTION_MAP.put(SESSION_ID, "SessionID");
        KEY_WORD_DESCRIPTION_MAP.put(VIEWLET, "VIEWLET");
        KEY_WORD_DESCRIPTION_MAP.put(FORMLET, "FORMLET");
        KEY_WORD_DESCRIPTION_MAP.put(REPORTLET, "REPORTLET");
        KEY_WORD_DESCRIPTION_MAP.put(REPORTLETS, "REPORTLETS");
        KEY_WORD_DESCRIPTION_MAP.put(RESULTLET, "RESULTLET");
        KEY_WORD_DESCRIPTION_MAP.put(__PARAMETERS__, "__PARAMETERS__");
        // This uses the same literal as ALL, so a lookup with "__locale__" finds it.
        KEY_WORD_DESCRIPTION_MAP.put("__locale__", "__locale__");
        KEY_WORD_DESCRIPTION_MAP.put(REPORT_XML, "REPORT_XML");
        KEY_WORD_DESCRIPTION_MAP.put(EDIT_REPORT_XML, "EDIT_REPORT_XML");
        KEY_WORD_DESCRIPTION_MAP.put(EXPORT_PDF_EMBED, "EXPORT_PDF_EMBED");
        KEY_WORD_DESCRIPTION_MAP.put(CLUSTER_REDIRECT, "CLUSTER_REDIRECT");
        KEY_WORD_DESCRIPTION_MAP.put(CLUSTER_REDIRECT_SHEAR, "CLUSTER_REDIRECT_SHEAR");
        KEY_WORD_DESCRIPTION_MAP.put(REDIRECT_FROM, "REDIRECT_FROM");
        KEY_WORD_DESCRIPTION_MAP.put(__PI__, "__PI__");
        KEY_WORD_DESCRIPTION_MAP.put(__ISDEBUG__, "__ISDEBUG__");
        KEY_WORD_DESCRIPTION_MAP.put(__ISJMETER__, "__ISJMETER__");
        KEY_WORD_DESCRIPTION_MAP.put(__FILENAME__, "__FILENAME__");
        KEY_WORD_DESCRIPTION_MAP.put(__SHOWTOOLBAR__, "__SHOWTOOLBAR__");
        KEY_WORD_DESCRIPTION_MAP.put(__BYPAGESIZE__, "__BYPAGESIZE__");
        KEY_WORD_DESCRIPTION_MAP.put(__SINGLESHEET__, "__SINGLESHEET__");
        KEY_WORD_DESCRIPTION_MAP.put(__FLASH_FIRSTPAGEMARK__, "__FLASH_FIRSTPAGEMARK__");
        KEY_WORD_DESCRIPTION_MAP.put(__CUMULATE_PAGE_NUMBER__, "__CUMULATE_PAGE_NUMBER__");
        // Example: a lookup of "_frschedule" returns this phrase, while a lookup of "op" returns
        // Operating-Parameters.
        KEY_WORD_DESCRIPTION_MAP.put(_FRSCHEDULE, "Whether_Query_Result_When_Paging_Preview_Timer");
    }
}
