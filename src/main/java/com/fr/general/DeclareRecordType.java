package com.fr.general;

/**
 * The record types the core itself declares: how a template was executed, exported and printed.
 * Each constant registers itself with BaseRecordType when this class loads.
 */
public class DeclareRecordType extends BaseRecordType {

    private static final long serialVersionUID = 3280166418553217604L;

    public static final DeclareRecordType EXECUTE_TYPE_PAGE = new DeclareRecordType((short) 0, "page");
    public static final DeclareRecordType EXECUTE_TYPE_WRITE = new DeclareRecordType((short) 1, "write");
    public static final DeclareRecordType EXECUTE_TYPE_ANALYSE = new DeclareRecordType((short) 2, "view");
    public static final DeclareRecordType EXECUTE_TYPE_FORM = new DeclareRecordType((short) 3, "form");

    public static final DeclareRecordType EXPORT_TYPE_PDF = new DeclareRecordType((short) 10, "pdf");
    public static final DeclareRecordType EXPORT_TYPE_EXCEL = new DeclareRecordType((short) 11, "excel");
    public static final DeclareRecordType EXPORT_TYPE_WORD = new DeclareRecordType((short) 12, "word");
    public static final DeclareRecordType EXPORT_TYPE_IMAGE = new DeclareRecordType((short) 13, "image");
    public static final DeclareRecordType EXPORT_TYPE_CSV = new DeclareRecordType((short) 14, "csv");
    public static final DeclareRecordType EXPORT_TYPE_TEXT = new DeclareRecordType((short) 15, "text");
    public static final DeclareRecordType EXPORT_TYPE_HTML = new DeclareRecordType((short) 16, "html");

    public static final DeclareRecordType PRINT_TYPE_PDF = new DeclareRecordType((short) 20, "pdfprint");
    public static final DeclareRecordType PRINT_TYPE_APPLET = new DeclareRecordType((short) 21, "appletprint");
    public static final DeclareRecordType PRINT_TYPE_FLASH = new DeclareRecordType((short) 22, "flashprint");
    public static final DeclareRecordType PRINT_TYPE_NATIVE = new DeclareRecordType((short) 23, "nativeprint");
    public static final DeclareRecordType PRINT_TYPE_NO_CLIENT = new DeclareRecordType((short) 24, "noclientprint");

    private DeclareRecordType(short typeMark, String typeString) {
        super(typeMark, typeString);
    }
}
