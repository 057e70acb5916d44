/*
 * Level marker for function definitions, tagged from SpecialLevel.
 */
package com.fr.stable.fun;

import com.fr.plugin.injectable.SpecialLevel;

public interface FunctionDefineProvider extends Level {
	public final static String MARK_STRING = SpecialLevel.FunctionDefineProvider.getTagName();
}
