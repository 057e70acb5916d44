/*
 * Plugin point that reads and saves database properties as a raw byte array.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

public interface DBPropertiesProvider extends Mutable{

    public final static String XML_TAG = "DBPropertiesProvider";

    public final static int CURRENT_LEVEL = 1;

    public byte[] get();

    public void save(byte[] s);

}
