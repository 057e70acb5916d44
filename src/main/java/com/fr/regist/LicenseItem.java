package com.fr.regist;

/**
 * Items a licence file carries.
 */
public enum LicenseItem {

    /**
     * key used to encrypt configuration xml
     */
    EncodeKey,

    /**
     * name of the licensed project
     */
    ProjectName
}
