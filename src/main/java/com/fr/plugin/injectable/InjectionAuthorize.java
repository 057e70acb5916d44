package com.fr.plugin.injectable;

/**
 * 当需要对某些类进行注入限制时(譬如对于某些类只有拥有良好授权，才能对其进行注入)，
 * 实现该接口
 */
public interface InjectionAuthorize {

}
