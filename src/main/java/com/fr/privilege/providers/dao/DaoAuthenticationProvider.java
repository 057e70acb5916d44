/*
 * Authenticates users against table data. authenticate runs the root check and returns at once if
 * the authentication is already authenticated. Otherwise it loads the user's stored password
 * through UserConfig and, if a RoleConfig is set, the user's roles through it. It then asks the
 * PasswordValidator to compare the stored and given passwords. UserConfig and RoleConfig share
 * TDConfig, which opens the named table data, scans its rows by column name and releases the
 * model. All three parts are read from and written to child XML elements, and the validator
 * defaults to the empty one.
 */
package com.fr.privilege.providers.dao;

import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.NameTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.privilege.user.User;
import com.fr.privilege.user.UserDetails;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证用户信息存在数据库中
 */
@Deprecated
public class DaoAuthenticationProvider extends AbstractAuthenticationProvider {

    private static final long serialVersionUID = -2564032298178563645L;
    // 用户表格信息
    private UserConfig userConfig;
    // 角色表格信息
    private RoleConfig roleConfig;
    // 密码密文转换
    private PasswordValidator passwordValidator = PasswordValidator.EMPTY_PASSWORD_VALIDATOR;

    public DaoAuthenticationProvider() {

    }

    public UserConfig getUserConfig() {
        return this.userConfig;
    }

    public void setUserConfig(UserConfig userConfig) {
        this.userConfig = userConfig;
    }

    public RoleConfig getRoleConfig() {
        return this.roleConfig;
    }

    public void setRoleConfig(RoleConfig roleConfig) {
        this.roleConfig = roleConfig;
    }

    /**
     * 返回密文
     * @return PasswordValidator
     */
    public PasswordValidator getPasswordValidator() {
        return this.passwordValidator;
    }

    /**
     * 设置密文返回实际值的对象
     * @param passwordValidator  PasswordValidator
     */
    public void setPasswordValidator(PasswordValidator passwordValidator) {
        // A null validator is stored as given and skipped by writeXML. authenticate calls the
        // validator without checking for null.
        this.passwordValidator = passwordValidator;
    }

    @Override
    public int uType() {
        return DAO_TYPE;
    }

    @Override
    public boolean authenticate(Authentication authentication) throws Exception {

        //超级管理员判断
        super.isRootManager(authentication);

        // isRootManager has already thrown on null, so this branch covers the same case a second
        // time.
        if (authentication == null) {
            throw new Exception(InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_Privilege_The_Authentication_Can_Not_Be_Null") + ".");
        }

        // 已登录
        if (authentication.isAuthenticated()) {
            return true;
        }

        // The principal and credentials must be non-null from here on. The root check allowed
        // null, but these calls dereference them.
        String username = authentication.getPrincipal().toString();
        String password = authentication.getCredentials().toString();

        // 用户信息
        User user = loadUserByUsername(username);
        // A missing user and a wrong password give the same message, so the caller cannot tell
        // which one failed.
        if (user == null) {
            throw new Exception(InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_Privilege_Invalid_User_Or_Password") + ".");
        }
        String actualUsername = username;
        // The username acts as the salt unless the validator ignores it. The abstract base
        // validators return true, so with them the salt is "" and the unsalted check runs. For
        // example, user u1 with a validator that returns false is checked with salt "u1".
        if (passwordValidator.shouldIgnoreUsername()) {
            actualUsername = "";
        }
        if (!passwordValidator.validatePassword(user.getPassword(), password, actualUsername)) {
            throw new Exception(InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_Privilege_Invalid_User_Or_Password") + ".");
        }

        authentication.setAuthenticated(true);
        // Authorities come from the role table and are null when no RoleConfig is set.
        authentication.setAuthorities(user.getAuthorities());

        return true;
    }

    @Override
    public boolean isDetailAuthority() {
        return true;
    }

    @Override
    public Authority[] listAuthorities() throws Exception {
        // Without a role table the list is empty rather than null.
        if (roleConfig == null) {
            return new Authority[0];
        }
        return roleConfig.listAuthorities();
    }

    /**
     * 加载用户信息(通过用户名找到密码，返回一个含有密码信息的用户对象)
     *
     * @param username 用户名
     * @return 含用户信息的用户对象的存在判断
     */
    private User loadUserByUsername(String username) throws Exception {
        // The user table is required; the role table is optional, and its absence is only logged.
        if (userConfig == null) {
            throw new Exception(InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_Privilege_The_User_Config_Can_Not_Be_Null") + ".");
        }
        if (roleConfig == null) {
            FineLoggerFactory.getLogger().info("No username-rolename defined.");
        }
        String password;
        boolean existing;
        try {
            // A null password means no matching row. A row whose password cell is empty yields ""
            // and still counts as an existing user.
            password = userConfig.getPasswordByUsername(username);
            existing = (password != null);
        } catch (Exception e) {
            throw e;
        }
        Authority[] groupAuthorities = null;

        if (existing && roleConfig != null) {
            groupAuthorities = roleConfig.getAuthoritiesByUsername(username);
        }

        // The table password goes into UserDetails, and authenticate checks the given password
        // against it.
        return existing ? new UserDetails(username, password, groupAuthorities) : null;

    }

    @Override
    public void readXML(XMLableReader reader) {
        // Each child element replaces one part and elements with other tags are skipped. Parts
        // whose element is absent keep their current values.
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if (UserConfig.XML_TAG.equals(name)) {
                userConfig = (UserConfig) GeneralXMLTools.readXMLable(reader);
            } else if (RoleConfig.XML_TAG.equals(name)) {
                roleConfig = (RoleConfig) GeneralXMLTools.readXMLable(reader);
            } else if ("PasswordValidator".equals(name)) {
                passwordValidator = (PasswordValidator) GeneralXMLTools.readXMLable(reader);
                if (passwordValidator == null) {
                    // 读取失败时使用空的密码转换
                   passwordValidator= PasswordValidator.EMPTY_PASSWORD_VALIDATOR;
                }
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        if (userConfig != null) {
            GeneralXMLTools.writeXMLable(writer, userConfig, UserConfig.XML_TAG);
        }
        if (roleConfig != null) {
            GeneralXMLTools.writeXMLable(writer, roleConfig, RoleConfig.XML_TAG);
        }
        // 密码转换相关配置
        if ( passwordValidator != null && passwordValidator!=PasswordValidator.EMPTY_PASSWORD_VALIDATOR) {
            GeneralXMLTools.writeXMLable(writer, passwordValidator, "PasswordValidator");
        }
    }


    /**
     * Shared table lookup. tableDataName names the table data, usernameField is the column to
     * match, and authenticationField is the column to return. authenticationAttr is that column's
     * XML attribute name, which each subclass constructor sets to password or role.
     */
    private static abstract class TDConfig implements XMLable {
        public String tableDataName;
        public String usernameField;
        public String authenticationAttr;
        public String authenticationField;

        public TDConfig() {

        }

        public TDConfig(String tableDataName, String usernameField, String authField) {
            this.tableDataName = tableDataName;
            this.usernameField = usernameField;
            this.authenticationField = authField;
        }

        public String getAuthenticationField() {
            return this.authenticationField;
        }

        public void setAuthenticationField(String authenticationField) {
            this.authenticationField = authenticationField;
        }

        /**
         * Builds a new data model with a fresh Calculator on every call, lets the subclass scan
         * it, then releases it. A release error is logged and the result is still returned. A
         * blank table name throws before any query, and an exception from the scan propagates
         * before release is reached.
         */
        public Object getContentByUsername(String username) throws Exception {
            if (StringUtils.isBlank(tableDataName)) {
                throw new Exception("The tabledata can not be null.");
            }
            DataModel dm = new NameTableData(tableDataName).createDataModel(Calculator.createCalculator());
            Object result = getContentFromDB(dm, username);
            try {
                dm.release();
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            return result;
        }

        public abstract Object getContentFromDB(DataModel model, String username) throws TableDataException;

        @Override
        public void readXML(XMLableReader reader) {
            // Reads tabledata, username and the subclass's attribute either from this element's
            // own attributes or from a UserConfigAttr or RoleConfigAttr child element. Attributes
            // that are missing become null.
            if (reader.isAttr()) {
                this.tableDataName = reader.getAttrAsString("tabledata", null);
                this.usernameField = reader.getAttrAsString("username", null);

            }
            if (reader.isAttr()) {
                this.authenticationField = reader.getAttrAsString(authenticationAttr, null);
            }
            if (reader.isChildNode()) {
                String tagName = reader.getTagName();
                if (tagName.equals("UserConfigAttr") || tagName.equals("RoleConfigAttr")) {
                    this.tableDataName = reader.getAttrAsString("tabledata", null);
                    this.usernameField = reader.getAttrAsString("username", null);
                    this.authenticationField = reader.getAttrAsString(authenticationAttr, null);
                }
            }
        }

        @Override
        public void writeXML(XMLPrintWriter writer) {
            // Blank values are left out, so readXML turns them back into null.
            if (StringUtils.isNotBlank(tableDataName)) {
                writer.attr("tabledata", tableDataName);
            }
            if (StringUtils.isNotBlank(usernameField)) {
                writer.attr("username", usernameField);
            }
            if (StringUtils.isNotBlank(authenticationField)) {
                writer.attr(authenticationAttr, authenticationField);
            }
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    // 用户表格。最终作为一层，来得到username对应的password。
    public static class UserConfig extends TDConfig {

        private static final long serialVersionUID = 1364310276408263120L;

        public static final String XML_TAG = "UserConfig";

        /**
         * authenticationAttr must be set before readXML or writeXML use it as the attribute name;
         * both constructors set it to password.
         */
        public UserConfig() {
            this.authenticationAttr = "password";
        }

        public UserConfig(String tableDataName, String usernameField, String pwdField) {
            super(tableDataName, usernameField, pwdField);
            this.authenticationAttr = "password";
        }

        @Override
        public Object getContentFromDB(DataModel model, String username) throws TableDataException {
            // Column indices are found by field name, and the first row whose username equals the
            // given one wins. For example, rows (u1, p1) and (u1, p2) give p1; no match gives
            // null; a null password cell gives "".
            int[] indics = DataCoreUtils.getColumnIndics(model, new String[]{this.usernameField, this.authenticationField});

            Object result = null;
            int rc = model.getRowCount();
            for (int i = 0; i < rc; i++) {
                String rowUsername = (model.getValueAt(i, indics[0]) == null) ? null : model.getValueAt(i, indics[0]).toString();
                if (ComparatorUtils.equals(rowUsername, username)) {
                    // 密码为空时返回空串
                    result = (model.getValueAt(i, indics[1]) == null) ? "" : (model.getValueAt(i, indics[1]).toString());
                    break;
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        public String getPasswordByUsername(String username) throws Exception {
            return (String) getContentByUsername(username);
        }
    }

    // 角色表格。最终作为一层，来得到username对应的role。
    public static class RoleConfig extends TDConfig {

        private static final long serialVersionUID = -3118897597761738397L;

        public static final String XML_TAG = "RoleConfig";

        /**
         * Switches getContentFromDB between all roles and one user's roles. The two synchronized
         * methods set it and run the lookup in one call, so concurrent calls on one instance do
         * not mix modes.
         */
        private boolean listall = false;

        public RoleConfig() {
            this.authenticationAttr = "role";
        }

        public RoleConfig(String tableDataName, String usernameField, String roleField) {
            super(tableDataName, usernameField, roleField);
            this.authenticationAttr = "role";
        }

        @Override
        public Object getContentFromDB(DataModel model, String username) throws TableDataException {

            int[] indics = DataCoreUtils.getColumnIndics(model, new String[]{this.usernameField, this.authenticationField});

            List result = new ArrayList();

            if (this.listall) {
                // A negative role column index, meaning the column was not found, returns null
                // instead of a list.
                if (indics[1] < 0) return null;
                int rc = model.getRowCount();
                for (int i = 0; i < rc; i++) {
                    Object authorityObj = model.getValueAt(i, indics[1]);
                    if (authorityObj != null) {
                        String authority = authorityObj.toString();
                        Authority role = new Authority(authority);
                        // Keeps distinct roles only, in first-seen order, using Authority's
                        // equality, whereas the per-user branch keeps duplicates. For example,
                        // role cells a, b, a give [a, b] here, but a user with two rows of a gets
                        // [a, a].
                        if (!result.contains(role)) {
                            result.add(role);
                        }
                    }
                }

            } else {

                int rc = model.getRowCount();
                for (int i = 0; i < rc; i++) {
                    Object usernameObj = model.getValueAt(i, indics[0]);
                    // Rows with a null username or a null role cell are skipped.
                    if (usernameObj != null) {
                        String rowUsername = usernameObj.toString();
                        if (ComparatorUtils.equals(rowUsername, username)) {
                            Object authorityObj = model.getValueAt(i, indics[1]);
                            if (authorityObj != null) {
                                Authority role = new Authority(authorityObj.toString());
                                result.add(role);
                            }
                        }
                    }
                }
            }

            return result;
        }

        @SuppressWarnings("unchecked")
        public synchronized Authority[] getAuthoritiesByUsername(String username) throws Exception {
            // Set inside the same synchronized call as the lookup it controls.
            this.listall = false;
            List authorities4Username = (List) getContentByUsername(username);
            int size = authorities4Username.size();
            return (Authority[]) authorities4Username.toArray(new Authority[size]);
        }

        @SuppressWarnings("unchecked")
        public synchronized Authority[] listAuthorities() throws Exception {
            this.listall = true;
            // The username is not read in list-all mode, so null is passed.
            List authorities = (List) getContentByUsername(null);
            int size = authorities.size();
            return (Authority[]) authorities.toArray(new Authority[size]);
        }
    }

}
