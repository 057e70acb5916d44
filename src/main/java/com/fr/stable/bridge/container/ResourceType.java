/*
 * Tags which kind of resource a container holds and reports on refresh.
 */
package com.fr.stable.bridge.container;

/**
 * 资源类型。
 *
 *
 */
public enum ResourceType {
    JavaScriptFile,
    StyleTypeFile
}
