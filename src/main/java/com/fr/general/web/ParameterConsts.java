package com.fr.general.web;

/**
 * Fine的用户名、密码等的关键字约定
 *
 * @deprecated 使用 ParameterConstants
 */
@Deprecated
public abstract class ParameterConsts extends ParameterConstants {

}
