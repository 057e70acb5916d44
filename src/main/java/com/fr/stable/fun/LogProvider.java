/*
 * Mutable marker for log plugins, with only its mark string and level.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

public interface LogProvider extends Mutable{

	public final static String MARK_STRING = "LogProvider";
    public final static int CURRENT_LEVEL = 1;
}
