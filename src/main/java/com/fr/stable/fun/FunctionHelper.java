/*
 * Derives stable numeric IDs from a function node name. The name's bytes (platform default
 * charset) are hashed with MD5, the digest is read as a positive integer, and the leading decimal
 * digits become the ID; -1 is returned if MD5 is unavailable.
 */
package com.fr.stable.fun;

import com.fr.log.FineLoggerFactory;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FunctionHelper {
	public static int generateFunctionID(String newFunctionNodeName) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(newFunctionNodeName.getBytes());
			byte[] md5bytes = md5.digest();
			BigInteger bigInt = new BigInteger(1, md5bytes);
			// Nine digits always fit in an int (at most 999,999,999); a digest whose decimal form
			// starts 123456789012... yields 123456789.
			String md5Str = bigInt.toString(10).substring(0, 9);
			if (!md5Str.matches("\\d*")) {
				return -1;
			}
			return Integer.parseInt(md5Str);
		} catch (NoSuchAlgorithmException nsae) {
			FineLoggerFactory.getLogger().error(nsae.getMessage(), nsae);
		}

		return -1;
	}
	public static long generateFunctionIDL(String newFunctionNodeName) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(newFunctionNodeName.getBytes());
			byte[] md5bytes = md5.digest();
			BigInteger bigInt = new BigInteger(1, md5bytes);
			// Seventeen digits always fit in a long, so this variant keeps more of the hash and
			// makes collisions rarer than the int form.
			String md5Str = bigInt.toString(10).substring(0, 17);
			if (!md5Str.matches("\\d*")) {
				return -1L;
			}
			return Long.parseLong(md5Str);
		} catch (NoSuchAlgorithmException nsae) {
			FineLoggerFactory.getLogger().error(nsae.getMessage(), nsae);
		}
		return -1L;
	}
}
