/*
 * Lists plugin error codes, each pairing a numeric code with a locale key that names its localized
 * message. The numbers are not contiguous: 4, 7 to 12 and 23 have no constant, so a code must not
 * be treated as an ordinal index. toString gives only the number, and getDescription returns the
 * locale key instead of translated text.
 */
package com.fr.plugin.error;

/**
 * 插件相关的错误码, 对应插件错误日志信息国际化中的code
 * None         : 无错误
 * BeyondSystem : 超出系统范围
 */
public enum PluginErrorCode implements PluginBaseErrorCode {
    /**
     * None, with code 0, means no error; its toString is "0".
     */
    None(0, "Fine-Core_Plugin_Error_None"),
    BeyondSystem(1, "Fine-Core_Plugin_Error_BeyondSystem"),
    BelowSystem(2, "Fine-Core_Plugin_Error_BelowSystem"),
    ResourceConflict(3, "Fine-Core_Plugin_Error_ResourceConflict"),
    ReadXmlError(5, "Fine-Core_Plugin_Error_ReadXmlError"),
    FindNoPlugin(6, "Fine-Core_Plugin_Error_FindNoPlugin"),
    InitInstanceError(13, "Fine-Core_Plugin_Error_InitInstanceError"),
    DependenceServiceNotStarted(14, "Fine-Core_Plugin_Error_DependenceServiceNotStarted"),
    InvalidBBSCode(15, "Fine-Core_Plugin_Error_InvalidBBSCode"),
    NetworkAnomaly(16, "Fine-Core_Plugin_Error_NetworkAnomaly"),
    NoInstallPackageFound(17, "Fine-Core_Plugin_Error_NoInstallPackageFound"),
    /**
     * The locale key spells the word as ForBidden, unlike the constant name, so lookups must use
     * the key exactly as written.
     */
    PluginAlreadyForbidden(18, "Fine-Core_Plugin_Error_PluginAlreadyForBidden"),
    PluginAlreadyEnabled(19, "Fine-Core_Plugin_Error_PluginAlreadyEnabled"),
    PluginRunningError(20, "Fine-Core_Plugin_Error_PluginRunningError"),
    InvalidInstallZip(21, "Fine-Core_Plugin_Error_InvalidInstallZip"),
    DownloadDependFileFailed(22, "Fine-Core_Plugin_Error_DownloadDependFileFailed"),
    InnerError(24, "Fine-Core_Plugin_Error_InnerError"),
    LockOfDependenceFile(25, "Fine-Core_Plugin_Error_LockOfDependenceFile"),
    RemoteServiceNotStarted(26, "Fine-Core_Plugin_Error_RemoteServiceNotStarted"),
    NeedDealWithPluginDependency(27, "Fine-Core_Plugin_Error_NeedDealWithPluginDependency"),
    UnzipFileError(28, "Fine-Core_Plugin_Error_UnzipFileError"),
    CycleDependencyFound(29, "Fine-Core_Plugin_Error_CycleDependencyFound"),
    NeedUninstallDependingPluginFirst(30, "Fine-Core_Plugin_Error_NeedUninstallDependingPluginFirst"),
    UpdateParameterError(31, "Fine-Core_Plugin_Error_UpdateParameterError"),
    WrongPluginMarker(32, "Fine-Core_Plugin_Error_WrongPluginMarker"),
    OperationNotSupport(33, "Fine-Core_Plugin_Error_OperationNotSupport"),
    NotPluginInstallPackage(34, "Fine-Core_Plugin_Error_NotPluginInstallPackage"),
    NoPluginToUpdate(35, "Fine-Core_Plugin_Error_NoPluginToUpdate"),
    HasNewerPluginWhenUpdate(36, "Fine-Core_Plugin_Error_HasNewerPluginWhenUpdate"),
    HasLowerPluginWhenInstall(37, "Fine-Core_Plugin_Error_HasLowerPluginWhenInstall"),
    HasHigherPluginWhenInstall(38, "Fine-Core_Plugin_Error_HasHigherPluginWhenInstall"),
    PluginAlreadyRunning(39, "Fine-Core_Plugin_Error_PluginAlreadyRunning"),
    InvalidLevel(40, "Fine-Core_Plugin_Error_InvalidLevel"),
    UnexpectedError(41, "Fine-Core_Plugin_Error_UnexpectedError"),
    PluginAlreadyInstalled(42, "Fine-Core_Plugin_Error_PluginAlreadyInstalled"),
    InvalidPluginFolder(43, "Fine-Core_Plugin_Error_InvalidPluginFolder"),
    CopyLicenseFileFailed(44, "Fine-Core_Plugin_Error_CopyLicenseFileFailed"),
    PreTaskRunFailed(45, "Fine-Core_Plugin_Error_PreTaskRunFailed"),
    InitClassesError(46, "Fine-Core_Plugin_Error_InitClassesError"),
    AuthenticationFailed(47, "Fine-Core_Plugin_Error_AuthenticationFailed"),
    JustConvertToNewStructure(48, "Fine-Core_Plugin_Error_JustConvertToNewStructure"),
    LockOfFunctionRecorder(49, "Fine-Core_Plugin_Error_LockOfFunctionRecorder"),
    EnvNotSupport(50, "Fine-Core_Plugin_Error_EnvNotSupport"),
    MultiLicenseEntry(51, "Fine-Core_Plugin_Error_MultiLicenseEntry"),
    PluginNotInstalled(52, "Fine-Core_Plugin_Error_PluginNotInstalled"),
    NeedRunDependingPluginFirst(53, "Fine-Core_Plugin_Error_NeedRunDependingPluginFirst"),
    FrozenState(54, "Fine-Core_Plugin_Error_FrozenState"),
    BackupDirDeleteFailed(55, "Fine-Core_Plugin_Error_BackupDirDeleteFailed"),
    /**
     * The highest code in use is 56. A new constant needs a number that no other constant uses.
     */
    PluginAlreadyStopped(56, "Fine-Core_Plugin_Error_PluginAlreadyStopped");

    /**
     * This is the value returned by getCode and toString, and it is separate from ordinal(). For
     * example, ReadXmlError has ordinal 4 but code 5.
     */
    private final int errorCode;
    /**
     * Key of the localized message; getDescription returns it as well.
     */
    private final String localeKey;

    PluginErrorCode(int code, String localeKey) {
        this.errorCode = code;
        this.localeKey = localeKey;
    }

    @Override
    public int getCode() {
        return this.errorCode;
    }

    @Override
    public String getLocaleKey() {
        return this.localeKey;
    }

    /**
     * Returns only the number, so logging or string concatenation prints "13" for
     * InitInstanceError. name() still gives the constant name, and valueOf(String) matches that
     * name, not this string.
     */
    @Override
    public String toString() {
        return String.valueOf(this.errorCode);
    }

    /**
     * Returns the locale key unchanged; no translation happens here.
     */
    @Override
    public String getDescription() {
        return getLocaleKey();
    }
}
