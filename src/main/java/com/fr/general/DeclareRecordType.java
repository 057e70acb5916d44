package com.fr.general;

/**
 * The record types the core itself declares. Each constant registers itself with BaseRecordType
 * when this class loads.
 */
public class DeclareRecordType extends BaseRecordType {

    private static final long serialVersionUID = 3280166418553217604L;

    public static final DeclareRecordType EXECUTE_TYPE_PAGE = new DeclareRecordType((short) 0, "page");

    /**
     * The constructor is private, so the constants declared here are the only instances.
     */
    private DeclareRecordType(short typeMark, String typeString) {
        super(typeMark, typeString);
    }
}
