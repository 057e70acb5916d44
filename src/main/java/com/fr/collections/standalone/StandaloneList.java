package com.fr.collections.standalone;

import com.fr.collections.api.FineList;

import java.util.ArrayList;

/**
 * ArrayList-backed and not thread-safe.
 */
public class StandaloneList<V> extends ArrayList<V> implements FineList<V>, StandaloneObject {

}
