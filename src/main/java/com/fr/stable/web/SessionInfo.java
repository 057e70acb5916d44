/*
 * Five keys naming the session details: path, start time, address, title and id.
 */
package com.fr.stable.web;

/**
 * 当前会话相关信息的key.
 * 用来做session监听器返回session信息的时候的标志
 */
public enum SessionInfo {
    RELATIVE_PATH,
    STARTTIME,
    REMOTEADDRESS,
    WEBTITLE,
    SESSIONID
}
