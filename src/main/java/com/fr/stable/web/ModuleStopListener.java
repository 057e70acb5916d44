package com.fr.stable.web;

/**
 * 监听模块的停止
 */
public interface ModuleStopListener {
}
