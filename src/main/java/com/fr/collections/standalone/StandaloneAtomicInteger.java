/*
 * Plain AtomicInteger, tagged as a FineAtomicInteger and a standalone object.
 */
package com.fr.collections.standalone;

import com.fr.collections.api.FineAtomicInteger;

import java.util.concurrent.atomic.AtomicInteger;

public class StandaloneAtomicInteger extends AtomicInteger implements FineAtomicInteger, StandaloneObject {
}
