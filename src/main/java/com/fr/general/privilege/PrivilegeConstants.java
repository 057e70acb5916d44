/*
 * Privilege check kinds as int codes 0 to 3, the delimiter for comma-separated content, and the
 * current-role marker in enum and string form.
 */
package com.fr.general.privilege;

/**
 * 权限常量
 */
public class PrivilegeConstants {

    public static final int VIEW_CHECK = 0;
    public static final int FORM_CHECK = 1;
    public static final int WRITE_CHECK = 2;
    public static final int DESIGN_CHECK = 3;

    public static final String CONTENT_DELIMITER = ",";

    public enum ROLE {
        /**
         * 当前角色类型
         */
        CUR_ROLE
    }

    public static final String CUR_ROLE = "Current_Au";
}
