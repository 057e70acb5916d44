/*
 * ConcurrentLinkedQueue used unchanged as a FineQueue and tagged as a standalone object.
 */
package com.fr.collections.standalone;

import com.fr.collections.api.FineQueue;

import java.util.concurrent.ConcurrentLinkedQueue;

public class StandaloneQueue<V> extends ConcurrentLinkedQueue<V> implements FineQueue<V>, StandaloneObject {

}
