/*
 * Plain AtomicLong, tagged as a FineAtomicLong and a standalone object.
 */
package com.fr.collections.standalone;

import com.fr.collections.api.FineAtomicLong;

import java.util.concurrent.atomic.AtomicLong;

public class StandaloneAtomicLong extends AtomicLong implements FineAtomicLong, StandaloneObject {
}
