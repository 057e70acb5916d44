/*
 * Single-constant enum that serves as the StableKey typed to Atom.
 */
package com.fr.web.struct;

import com.fr.common.annotations.Open;
import com.fr.module.StableKey;

/**
 * 扩展点 key
 *
 */
@Open
public enum AtomKey implements StableKey<Atom> {

    key

}
