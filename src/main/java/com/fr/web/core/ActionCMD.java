/*
 * Request command receiver type for action commands, exposing the tag name taken from
 * SpecialLevel.ActionCMD.
 */
package com.fr.web.core;

import com.fr.plugin.injectable.SpecialLevel;
import com.fr.stable.web.RequestCMDReceiver;

public interface ActionCMD extends RequestCMDReceiver {

	/**
	 *  查询时会识别该标记，根据不同标记筛选不同请求
	 */
	public static final String MARK_STRING = SpecialLevel.ActionCMD.getTagName();
}
