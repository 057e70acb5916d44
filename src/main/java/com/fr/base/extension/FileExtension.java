/*
 * Maps known file types to one or more extensions, with the primary extension first, so a type can
 * report its suffix, test whether a file name ends with any of its extensions, or be looked up
 * from an extension string; ALL stands for any file.
 */
package com.fr.base.extension;

import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;

import java.io.Serializable;

/**
 * 枚举类型 关于文件名的匹配
 */
public enum FileExtension implements Serializable {

    ALL("*"),
    ZIP("zip"),
    CPTX("cptx"),
    CPT("cpt"),
    CPR("cpr"),
    CPRX("cprx"),
    FRMX("frmx"),
    FRM(new String[]{"frm", "form"}),
    FRR("frr"),
    FRRX("frrx"),
    CHT(new String[]{"cht", "chart"}),
    CRT("crt"),

    XLS("xls"),
    XLSX("xlsx"),
    DOC("doc"),
    DOCX("docx"),
    PPT("ppt"),
    PPTX("pptx"),
    PNG("png"),
    JPG(new String[]{"jpg", "jpeg"}),
    BMP("bmp"),
    GIF("gif"),
    SVG("svg"),
    CLASS("class"),
    UNKNOWN("unknown"),
    PDF("pdf"),
    CSV("csv"),
    TXT("txt"),

    REU("reu");


    private String[] extensions;

    private static final char DOT = '.';

    FileExtension(String extension) {
        this.extensions = new String[]{extension};
    }

    FileExtension(String[] extensions) {
        this.extensions = extensions;
    }

    /**
     * For a type with several spellings the first one wins, e.g. JPG gives "jpg", not "jpeg".
     */
    public String getExtension() {
        if (extensions != null && extensions.length > 0) {
            //主后缀放在第一位
            return extensions[0];
        }
        return "";
    }

    /**
     * 获取后缀 .cpt .cptx这种
     */
    public String getSuffix() {
        return DOT + getExtension();
    }

    public String[] getExtensions() {
        return extensions;
    }

    /**
     * 任一匹配中 就返回true
     */
    public boolean matchExtension(String fileName) {

        // ALL is checked before the blank test, so it accepts even a blank or null name.
        if (this == ALL) {
            return true;
        }

        if (StringUtils.isBlank(fileName)) {
            return false;
        }

        for (String ext : extensions) {
            // Both sides are lowercased and the dot is required, so "Report.CPT" matches CPT while
            // "a.cptx" does not match CPT.
            if (fileName.toLowerCase().endsWith(DOT + ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }


    public static FileExtension parse(String s) {
        // After a leading dot is cut, the first type in declaration order with an equal entry
        // wins; ".jpeg" gives JPG, and anything unmatched gives UNKNOWN.
        s = StringUtils.cutStringStartWith(s, ".");

        for (FileExtension ex : values()) {
            for (String ext : ex.extensions) {
                if (AssistUtils.equals(ext, s)) {
                    return ex;
                }
            }
        }
        return FileExtension.UNKNOWN;
    }
}
