package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

/**
 * OEM定制
 */
public interface OemProcessor extends Immutable {
}
